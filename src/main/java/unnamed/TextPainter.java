/*
 * Each public method picks a system font and a starting y for one text role, then hands both to
 * draw, which wraps the text into white lines no wider than 230 pixels.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the texts of the trial screens (ScreenPanel.paintChoice) with the
 * system font: each role at its own height, centred and wrapped to the screen.
 */
public final class TextPainter {

    public final void drawHeading(Graphics g, String text) {
        draw(g, text, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), 10);
    }

    public final void drawSubheading(Graphics g, String text) {
        draw(g, text, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 38);
    }

    public final void drawCaption(Graphics g, String text) {
        draw(g, text, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 150);
    }

    public final void drawBody(Graphics g, String text) {
        draw(g, text, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 175);
    }

    public final void drawNote(Graphics g, String text) {
        draw(g, text, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 280);
    }

    private static void draw(Graphics g, String text, Font font, int y) {
        g.setColor(0xFFFFFF);
        g.setFont(font);
        int start = 0;
        while (start < text.length()) {
            int end = text.length();
            // Shrinks the line from the whole remainder back to the last space after start, or by
            // one character when there is none; a line keeps at least one character, so the outer
            // loop always advances.
            while (end > start + 1 && font.substringWidth(text, start, end - start) > 230) {
                int space = text.lastIndexOf(' ', end - 1);
                end = space > start ? space : end - 1;
            }
            // A break at a space leaves that space at the start of the next line, so trim drops
            // it: "ab cd" cut at index 2 continues with " cd", drawn as "cd", centred on x 120.
            g.drawString(text.substring(start, end).trim(), 120, y, Graphics.TOP | Graphics.HCENTER);
            y += font.getHeight();
            start = end;
        }
    }
}
