/*
 * Renders text from a bitmap font whose glyphs are packed row by row into one image. loadFont
 * builds the shared font record, which holds the metrics, the character string, the glyph start
 * offsets, the image and the per-row padding. Each instance picks one record out of the static
 * fonts list. drawTextInternal both measures and draws by walking the offsets; getTextWidth passes
 * it a null Graphics so that it only measures.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: each character is cut out of an image, using the
 * character widths read from a <code>.font</code> file.
 */
public final class GraphFont extends FixedArray {
    /** All fonts are stored here. */
    public static Vector fonts;
    
    /** Links to the font held in <code>fonts</code> whose ids contain 72. */
    public GraphFont(int fontId) {
        // Exactly one item, the font record found below, which getLineHeight and drawTextInternal
        // read as items[0].
        super(1);
        int len = fonts.size();
        Object[] fontData = null;
        for (int i = 0; i < len; i++) {
            fontData = (Object[]) fonts.elementAt(i);
            // Slot 3 of a record holds its id list, and loadFont does not fill it, so every record
            // in fonts needs an int[] there before an instance is built.
            final int[] IDS = (int[]) fontData[3];
            for (int j = 0; j < IDS.length; j++) {
                if (IDS[j] == 72) {
                    items[0] = fontData;
                    // The first matching record wins, and later records with the same id are never
                    // reached.
                    return;
                }
            }
        }
        // An empty list or no match ends construction with an exception, so a built instance
        // always holds a record.
        throw new IllegalArgumentException("No overloaded graphical font found with id = " + 72);
    }

    /**
     * Loads the font image <code>resourceName.png</code> and the character
     * widths from <code>resourceName.font</code>.
     * If the font data cannot be read, <code>null</code> is returned instead.
     */
    public final static Object[] loadFont(String resourceName) {
        final String FONT = resourceName + ".font";
        final String IMAGE = resourceName + ".png";
        Object[] font = null;
        
        System.gc();
        Image image = ResourceUtil.loadImage(IMAGE);

        try {
            DataInputStream dis = ResourceUtil.openStream(FONT);

            int height;
            int baseline;
            int spaceWidth;
            short[] indices;
            int spacing;
            String checkingForText;

            short[] widths = null;
            try {
                /*final int VERSION =*/ dis.readUnsignedByte();
                height = dis.readUnsignedByte();
                baseline = dis.readUnsignedByte();
                spaceWidth = dis.readUnsignedByte();
                // Spacing is read signed, so a negative value makes characters overlap.
                spacing = dis.readByte();
                checkingForText = dis.readUTF();
                // indices[j] is the cumulative pixel offset, across all image rows, at which
                // character j starts; entry 0 is 0, and the extra last entry marks the end of the
                // final character.
                indices = new short[checkingForText.length() + 1];
                // One padding entry per image row, counted as the image height divided by the
                // glyph height.
                widths = new short[image.getHeight() / height];
                // characters that would cross the right edge move to the next row of the image
                for (int i = image.getWidth(), j = 1; j < indices.length; j++) {
                    final int CHAR_WIDTH = dis.readUnsignedByte();
                    indices[j] = (short) (indices[j - 1] + CHAR_WIDTH);
                    // Example with image width 100 and widths 40, 50, 30: the offsets become 0, 40
                    // and 90, then 120 passes the row end of 100, so difference is 10, widths[0]
                    // becomes 10, the row end moves to 200, and offsets 2 and 3 shift to 100 and
                    // 130, which starts the third character on row 1.
                    if (indices[j] > i) {
                        short difference = (short) (i - indices[j - 1]);
                        // (i - 1) / width is the index of the row being closed, 0 when i is 100.
                        widths[(i - 1) / image.getWidth()] = difference;
                        i += image.getWidth();
                        // Both the start of this character and the recorded end of the previous
                        // one move, so that end now sits on the row boundary; drawTextInternal
                        // subtracts widths[row] to get back its true end.
                        indices[j] += difference;
                        indices[j - 1] += difference;
                    }
                }
            } finally {
                // The stream is closed even when a read throws, and the exception still reaches
                // the outer catch.
                dis.close();
            }

            // Record layout: 0 metrics, 1 characters, 2 offsets, 4 image, 5 row padding; slot 3 is
            // left for the id list that the constructor searches.
            font = new Object[6];
            font[5] = widths;
            // The order is height, baseline, spacing, space width, which drawTextInternal indexes
            // as 0 to 3.
            font[0] = new int[] {
                height, baseline, spacing, spaceWidth
            };
            font[1] = checkingForText;
            font[2] = indices;

            font[4] = image;
        } catch (Exception e) {}

        // Any exception while opening, reading or building leaves font null, so callers get null
        // and never a partial record.
        return font;
    }

    public final int getLineHeight() {
        return ((int[])((Object[])items[0])[0])[0];
    }

    /**
     * Returns the total width of the provided characters as if
     * drawn using this <code>GraphFont</code>.
     */
    public final int getTextWidth(char[] s, int length) {
        // A null Graphics makes drawTextInternal only sum the advances, with no anchor adjustment.
        return drawTextInternal(null, s, 0, length, 0, 0, 0);
    }

    /**
     * Draws the characters at the given anchor point.
     * Adding 0x80 to the anchor underlines the text, adding 0x100 as well
     * draws a shadow under the underline.
     */
    public final void drawText(Graphics g, char[] text, int length, int x, int y, int anchor) {
        drawTextInternal(g, text, 0, length, x, y, anchor);
    }

    /**
     * Walks the characters once, adding each glyph width plus the spacing, and draws each glyph
     * through a clip when g is not null; it returns the total width without the final spacing.
     */
    private int drawTextInternal(Graphics g, char[] text, int offset, int length, int x, int y, int anchor) {
        
        boolean underline = (anchor & 0x80) != 0;
        boolean shadow = (anchor & 0x100) != 0;
        // The underline and shadow flags are stripped so the remaining bits can be compared with
        // the standard Graphics anchor constants.
        anchor &= ~(0x80 | 0x100);
        final Object[] FONT_DATA = (Object[]) items[0];
        final int[] META_BLOCK = (int[]) FONT_DATA[0];
        final int SPACING = META_BLOCK[2];
        final int SPACE_WIDTH = META_BLOCK[3];
        final String CHARS = (String) FONT_DATA[1];
        final short[] LOCATIONS = (short[]) FONT_DATA[2];
        final Image IMAGE = (Image) FONT_DATA[4];
        final int IMAGE_WIDTH = IMAGE.getWidth();

        int startX = 0;
        int startY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        // lineHeight stays 0 when only measuring, since only drawing needs it.
        int lineHeight = 0;
        int textWidth = 0;
        if (g != null) {
            startX = g.getClipX();
            startY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();
            lineHeight = META_BLOCK[0];
            // Only the TOP, BOTTOM and BASELINE bits are masked, so VCENTER is ignored, and TOP
            // leaves y as the top edge.
            switch (anchor & 0x70) {
                case Graphics.BOTTOM:
                    y -= lineHeight;
                    break;
                case Graphics.BASELINE:
                    y -= ((int[]) ((Object[]) items[0])[0])[1];
                    break;
                default:
                    break;
            }

            // Example for a text 50 pixels wide at x 120: HCENTER uses scale 1 and moves x to 95,
            // RIGHT uses scale 2 and moves x to 70, and LEFT or no horizontal bit leaves x at 120.
            int scale=2;
            switch (anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) {
                case Graphics.HCENTER:
                    scale=1;
                    // The recursive call passes null, so it only measures and cannot recurse
                    // again.
                    x -= scale * drawTextInternal(null, text, offset, length, x, y, anchor) / 2;
                    break;
                case Graphics.RIGHT:
                    x -= scale * drawTextInternal(null, text, offset, length, x, y, anchor) / 2;
                    break;
                default:
                    break;
            }
        }
        final int END = offset + length;

        for (int i = offset; i < END; i++) {
            final char CHAR = text[i];
            int charWidth = 0;
            // Characters missing from the font string take the space width and are never drawn.
            int index = CHARS.indexOf(CHAR, 0);

            if (index >= 0) {
                int charWidth2 = LOCATIONS[index + 1];
                // a character ending on the right edge of the image is followed by unused padding
                if(charWidth2%IMAGE_WIDTH==0){
                    // Example with image width 100: a character that ended at 90 had its end moved
                    // to 100, and 100 % 100 is 0, so widths[0] = 10 is taken off, which gives back
                    // the true end of 90.
                    charWidth2-=((short[])FONT_DATA[5])[(charWidth2-1)/IMAGE_WIDTH];
                }
                // Subtraction binds before the mask, so the difference of the two offsets is read
                // as an unsigned 16-bit width.
                charWidth = charWidth2 - LOCATIONS[index] & 0xffff;
            } else {
                charWidth = SPACE_WIDTH;
            }
            
            // A zero-width glyph, such as a space defined in the font, advances by the space width
            // and is not drawn.
            if(charWidth==0) {
                charWidth=SPACE_WIDTH;
            } else if (g != null && index >= 0) {
                final int LEFT = x + textWidth;
                // The caller's clip is restored before each glyph, so clipRect narrows it to this
                // glyph's cell alone.
                g.setClip(startX, startY, clipWidth, clipHeight);
                g.clipRect(LEFT, y, charWidth, lineHeight);
                // The whole image is placed so that the glyph's cell lands at (LEFT, y): for
                // offset 130 in a 100-wide image with line height 12, the image is drawn at LEFT -
                // 30 and y - 12, which shows row 1 from column 30.
                g.drawImage(IMAGE, LEFT - (LOCATIONS[index] % IMAGE_WIDTH), y - (LOCATIONS[index]
                        / IMAGE_WIDTH * lineHeight), Graphics.LEFT | Graphics.TOP);
            }
            textWidth += charWidth + SPACING;
        }

        if(length>0) textWidth -= SPACING;//remove trailing spacing
        if (g != null) {
            g.setClip(startX, startY, clipWidth, clipHeight);
            if (underline) {
                int color = g.getColor();
                if (shadow) {
                    // The shadow uses the inverted colour one pixel right of and below the line,
                    // and it is drawn first so the main line lies over it.
                    g.setColor(color ^ 0xffffff);
                    g.fillRect(x + 1, y + lineHeight + 1, textWidth, 1);
                    g.setColor(color);
                }
                g.fillRect(x, y + lineHeight, textWidth, 1);
            }

        }

        return textWidth;
    }
}
