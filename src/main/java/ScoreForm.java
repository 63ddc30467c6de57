/*
 * Shows the entry for the global scorecard: name, country and score. Submit opens the scorecard
 * screen with the entry to send; Back returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class ScoreForm extends Form implements CommandListener {
    ShinyDiscoBalls_N40 midlet;

    /**
     * The entry as the query string the scorecard server reads.
     */
    private String entry;

    private Command submitCommand = new Command("Submit", Command.OK, 1);

    ScoreForm(ShinyDiscoBalls_N40 midlet) {
        super("Global Scorecard");
        this.midlet = midlet;
        addCommand(submitCommand);
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    void addEntry(int score, String name) {
        String country = midlet.nameForm.country;
        deleteAll();
        append("Name: " + name + "\n");
        append("Country: " + country + "\n");
        append("Score: " + score + "\n");
        entry = "?name=" + encode(name) + "&country=" + encode(country) + "&score=" + score;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == submitCommand) {
            midlet.infoCanvas.entry = entry;
            midlet.infoCanvas.mode = 1;
            ShinyDiscoBalls_N40.screenState = 12;
            midlet.display.setCurrent(midlet.infoCanvas);
        } else {
            ShinyDiscoBalls_N40.screenState = 2;
            midlet.display.setCurrent(midlet.menuCanvas);
        }
    }

    /**
     * %-encodes every byte of the UTF-8 text but letters and digits.
     */
    static String encode(String text) {
        String hex = "0123456789ABCDEF";
        StringBuffer encoded = new StringBuffer();
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                encoded.append(c);
            } else {
                encoded.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 15));
            }
        }
        return encoded.toString();
    }
}
