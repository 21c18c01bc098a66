/*
 * Lays out, draws and scrolls a text popup over the game screen. setup fixes the box width and
 * derived spacing. open(id) picks a layout kind from the id, wraps the text at id + 114, and sizes
 * and places the box. paintPopup draws the box, arrow labels when more text lies in either
 * direction, and the lines from scroll onward. handlePopupKey scrolls or closes the popup and, in
 * navMode, steps through popup ids in order; visible tells the screen whether a popup is showing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Inventory extends GameScreen {
    private int kindSeq;
    private GraphFont font;
    private int lineCount;
    private char[] downArrow;
    public int maxBoxHeight;
    private int arrowWidth;
    private int unit;
    private int textWidth;
    private int margin;
    private int visibleLines;
    private int kind;
    private char[] upArrow;
    private int boxTop;
    private int downArrowY;
    private boolean wrapped;
    private char[][] textLines;
    private int upArrowY;
    private int textX;
    private int scroll;
    private int boxX;
    private boolean canScrollDown() {
        return scroll + visibleLines < lineCount ? true : false;
    }

    /**
     * Layout kind per remapped id: 0 is a centred box up to maxBoxHeight, while 1 and 2 are a box
     * of at most three lines placed margin pixels above the bottom. Kind 2 also advances kindSeq
     * and draws the full arrow labels.
     */
    private final byte[] kinds = { 0, 1, 1, 0, 1, 1, 2, 0, 1, 2, 0, 2, 0, 0, 2, 0, 0 };

    public final void setup() {
        boxWidth = 224;
        // The shift binds after the subtraction, so (240 - 224) >> 1 = 8 centres the box; unit is
        // 224 / 23 = 9.
        boxX = 240 - boxWidth >> 1;
        unit = boxWidth / 23;
        maxBoxHeight = 213;
        margin = 32;
        font = getRenderer();
        kindSeq = -1;
        nextId = 0;
        navMode = false;
        lastId = -1;
    }

    private int boxWidth;

    public int popupId;
    
    public int lastId;
    private int boxHeight;

    public final void open(int id) {
        popupId = id;
        visible = true;
        scroll = 0;
        wrapped = false;
        visibleLines = 0;

        // The text id is taken before id is remapped below.
        int textId = id + 114;

        // An id outside 0-34 only prints a message, and the popup is marked visible with the
        // layout from the previous open.
        if (id < 0 || id > 34) {
            System.out.println("WRONG POPUP ID");
        }

        else {
            // Remaps id to an index into kinds: 1-13 and 33-34 become 1, 14-25 become 2-13, 26-32
            // become 11, and 0 stays 0. Example: 20 becomes 8, which is kind 1; 25 becomes 13,
            // which is kind 0.
            if (id >= 1 && id <= 13 || id > 32) id = 1;
            if (id > 12 && id < 26) id -= 12;
            if (id >= 26 && id <= 32) id = 11;

            kind = kinds[id];
            upArrow = pickLine(35, getLabels(), 0);
            downArrow = pickLine(36, getLabels(), 0);
            arrowWidth = font.getTextWidth(upArrow, upArrow.length);
            // Text starts to the right of a column two units plus the arrow label wide, and the
            // text is wrapped at this narrower width.
            textWidth = boxWidth - (unit << 1) - arrowWidth;
            textX = boxX + (unit << 1) + arrowWidth;
            textLines = TextFormatter.wrapText(font, pickLine(textId, getGameTexts(), 2), textWidth, null);
            lineCount = textLines.length;

            switch (kind) {
                case 1:
                case 2:
                    if (kind == 2) kindSeq++;

                    // Shows three lines at most. When the text fits in three, the arrow column is
                    // dropped and the text spans the box less one unit each side, giving textX = 8
                    // + 9 = 17.
                    visibleLines = lineCount > 3 ? 3 : lineCount;
                    visibleLines = lineCount < visibleLines ? lineCount : visibleLines;

                    if (lineCount <= 3) {
                        wrapped = true;
                        textWidth = boxWidth - (unit << 1);
                        textX = boxX + unit;
                    }

                    // Height is the shown lines plus one pixel above and below, and the box bottom
                    // sits margin pixels above the 320 screen bottom.
                    boxHeight = visibleLines * font.getLineHeight() + 1 + 1;
                    boxTop = 320 - boxHeight - margin;
                    break;

                case 0:
                    boxHeight = lineCount * font.getLineHeight();

                    // Long text is capped at maxBoxHeight and scrolls; shorter text fits whole and
                    // drops the arrow column. Example: a line height of 12 with 5 lines gives 60,
                    // so the box is 62 tall with its top at (320 - 62) >> 1 = 129.
                    if (boxHeight >= maxBoxHeight) {
                        boxHeight = maxBoxHeight;
                    }
                    else {
                        wrapped = true;
                        textWidth = boxWidth - (unit << 1);
                        textX = boxX + unit;
                    }

                    boxHeight += 2;
                    boxTop = 320 - boxHeight >> 1;

                    break;

                default:
                    break;
            }

            // Recomputed from the final height, so scrolling steps match what fits: 62 / 12 gives
            // 5.
            visibleLines = boxHeight / font.getLineHeight();

            upArrowY = boxTop;
            // The arrows sit on the first and last text rows of the box.
            downArrowY = boxTop + boxHeight - font.getLineHeight();
        }
    }

    public final void paintPopup(Graphics g) {
        switch (kind) {
            case 0:
            case 1:
                drawFrame(g, boxX, boxTop, boxWidth, boxHeight);

                g.setColor(0xFFFFFF);

                if (canScrollUp()) {
                    // Kinds 0 and 1 draw only the first character of each arrow label.
                    font.drawText(g, upArrow, 1,
                                  boxX + unit, upArrowY, 20);
                }

                if (canScrollDown()) {
                    font.drawText(g, downArrow, 1,
                                  boxX + unit, downArrowY, 20);
                }

                drawLines(g, getRenderer(), textLines, textX, boxTop, textWidth, scroll,
                        visibleLines, wrapped, 0);
                return;

            case 2:
                drawFrame(g, boxX, boxTop, boxWidth, boxHeight);

                g.setColor(0xFFFFFF);

                if (canScrollUp()) {
                    font.drawText(g, upArrow, upArrow.length,
                                  boxX + unit, upArrowY, 20);
                }

                if (canScrollDown()) {
                    font.drawText(g, downArrow, downArrow.length,
                                  boxX + unit, downArrowY, 20);
                }

                g.setColor(0xFFFFFF);

                drawLines(g, getRenderer(), textLines, textX, boxTop, textWidth, scroll,
                        visibleLines, wrapped, 0);
                break;

            default:
                break;
        }
    }

    private static void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(0);
        // A one-pixel black border around a grey fill.
        g.fillRect(x - 1, y - 1, width + 2, height + 2);
        g.setColor(0x6C6761);
        g.fillRect(x, y, width, height);
    }

    protected boolean navMode;

    private void scrollUp() {
        if (scroll > 0) scroll--;
    }

    private void scrollDown() {
        // Keeps scroll between 0 and lineCount - visibleLines.
        if (scroll < lineCount - visibleLines) scroll++;
    }

    
    private boolean canScrollUp() {
        return scroll > 0 ? true : false;
    }
    protected int nextId;
    public boolean visible;

    public final void handlePopupKey(int key) {
        // The key numbers match the slot indices KeyState assigns: 11 for pound; 2, 5 and 8 for
        // digit keys; 14, 15 and 16 for codes -5, -1 and -2.
        if (navMode) {
            switch (key) {
                case 11:
                    // Navigation walks ids upward, opening the next one whose ConfigTables.codeMap
                    // entry is not -1. After id 32, the next press closes the popup and leaves
                    // navMode.
                    if (nextId > 32) {
                        visible = false;
                        navMode = false;
                        return;
                    }
                    else {
                        // skip ids without an entry
                        while (nextId <= 32 && ConfigTables.codeMap[nextId] == -1) nextId++;

                        open(nextId++);
                    }

                    break;

                case 15:
                case 2:
                    if (canScrollUp()) scrollUp();
                    break;

                case 8:
                case 16:
                    if (canScrollDown()) scrollDown();
                    break;

                default:
                    break;
            }
        }
        else {
            switch (key) {
                case 5:
                case 14:
                    // Outside navMode, keys 5 and 14 close the popup.
                    visible = false;

                    break;

                case 15:
                case 2:
                    if (canScrollUp()) scrollUp();
                    break;

                case 8:
                case 16:
                    if (canScrollDown()) scrollDown();
                    break;

                default:
                    break;
            }
        }
    }
}
