/*
 * Draws the menus' and screens' text in white, one character at a time.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class FontRenderer {
    static Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static Font selectedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

    static void drawText(Graphics g, String text, int x, int y, int anchor) {
        drawText(g, text, x, y, anchor, 0, normalFont);
    }

    /**
     * Anchor 0 starts the text at x; any other anchor centres it on x. spacing is the number of
     * extra pixels between characters.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int spacing, Font font) {
        g.setFont(font);
        g.setColor(255, 255, 255);
        if (anchor != 0) {
            x -= (font.stringWidth(text) + spacing * (text.length() - 1)) / 2;
        }
        for (int i = 0; i < text.length(); i++) {
            g.drawChar(text.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            x += font.charWidth(text.charAt(i)) + spacing;
        }
    }
}
