/*
 * The global scorecard screen (mode 1). When shown, a thread sends one HTTP GET to the JAD's
 * Scorecard-URL, with the waiting entry if there is one, and the screen lists the lines of the
 * answer. Any key returns to the main menu.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

final class InfoCanvas extends FullCanvas implements Runnable {
    ShinyDiscoBalls_N40 midlet;

    int mode;

    /**
     * The query of an entry waiting to be sent, or null.
     */
    String entry;

    /**
     * "connecting...", the failure text, or null once lines holds the answer.
     */
    String status;

    Vector lines = new Vector();

    InfoCanvas(ShinyDiscoBalls_N40 midlet) {
        this.midlet = midlet;
    }

    protected void showNotify() {
        if (mode == 1) {
            status = "connecting...";
            lines = new Vector();
            new Thread(this).start();
        }
    }

    public void run() {
        String url = midlet.getAppProperty("Scorecard-URL");
        if (entry != null) {
            url += entry;
            entry = null;
        }
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            InputStream in = connection.openInputStream();
            Vector answer = new Vector();
            StringBuffer line = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c == '\n') {
                    answer.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
            lines = answer;
            status = null;
        } catch (Exception e) {
            status = "connection failed";
        }
        try {
            connection.close();
        } catch (Exception e) {
        }
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        FontRenderer.drawText(g, "Global Scorecard", getWidth() / 2, 5, Graphics.TOP | Graphics.LEFT, 0, FontRenderer.selectedFont);
        if (status != null) {
            FontRenderer.drawText(g, status, getWidth() / 2, 25, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < lines.size(); i++) {
            FontRenderer.drawText(g, (String) lines.elementAt(i), getWidth() / 2, 25 + i * 12, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode) {
        ShinyDiscoBalls_N40.screenState = 2;
        midlet.display.setCurrent(midlet.menuCanvas);
    }
}
