/*
 * Lays out and paints menu screens on a 240 by 320 display, choosing what to draw from the mode of
 * a GameState. layoutButtons runs first for a state. It sets xOffset, the height left for rows
 * below the labels, pushes an 8-entry scroll slot into the inherited scrollSlots, and stores the
 * widest row in maxTextWidth. paintState then reads those fields to clip, scroll and centre the
 * rows, and it hands the choice modes to paintChoice. Text is drawn with the GraphFont from
 * getRenderer, and the header and footer labels come from the inherited primaryText and
 * secondaryText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws menu screens: option lists, grids of text, plain text pages and the
 * trial choice screen.
 */
public abstract class ScreenPanel extends MenuScreen2 {
    /**
     * Both images are loaded on each paintChoice call and set back to null after a full paint.
     */
    private static Image iconImage;
    private static Image blankImage;
    private TextPainter textPainter=new TextPainter();
    /**
     * Pixel height below the state's labels that is left for the rows and scroll markers; it is
     * set by layoutButtons and read by paintState.
     */
    private int xOffset;
    /**
     * Widest row in pixels from the last layoutButtons call, which paintState uses to centre the
     * rows.
     */
    private int maxTextWidth;


    /**
     * Computes the layout of the given state: the height left below its options,
     * the scroll slot of its grid and the width of its widest row.
     */
    public final void layoutButtons(GameState state, int fromState, int key) {
        // Each label takes the font height plus a 3 pixel gap, and one more line height is kept
        // free; example with line height 12 and two labels: 320 - 30 - 12 = 278.
        switch (state.getMode()) {
            case -9:
            case -8:
                xOffset = 320 - (state.getLabels() == null ? 0 : (getRenderer()
                        .getLineHeight() * state.getLabels().length) + 3 * state.getLabels().length) - getRenderer().getLineHeight();
                break;
            case -7:
            case -6:
            case -5:
            case -2:
                xOffset = (320 - (state.getLabels() == null ? 0 : (getRenderer()
                        .getLineHeight() * state.getLabels().length) + 3 * state.getLabels().length)) - getRenderer().getLineHeight();
                break;
            case -4:
            case -3:
                // Modes -4 and -3 do not count the gap after the last label, so the same example
                // gives 320 - 12 - 27 = 281.
                xOffset = 320 - getRenderer().getLineHeight() - (state.getLabels() == null ? 0 : (getRenderer()
                        .getLineHeight() * state.getLabels().length) + 3 * state.getLabels().length - 3);
                break;
            // Other modes keep xOffset from the previous layout.
            default:
                break;
        }

        // Keys -1, -2, -5 and -6 keep the current scroll slot, and any other key calls
        // popScrollSlot first.
        if (key != -1 && key != -2 && key != -5 && key != -6) {
            popScrollSlot();
        }
        
        // Modes -1, -2, -5 and -6 push no slot.
        if (state.getMode() != -1 && state.getMode() != -2 && state.getMode() != -5 && state.getMode() != -6) {
            // Two line heights are kept back from the area for the up and down markers.
            int y = xOffset - (getRenderer().getLineHeight() << 1);
            int lineHeight = (getRenderer().getLineHeight() + 3);

            int count = state.getTotal();

            // pushes a scroll slot: visible rows, hidden rows, row step and row count
            scrollSlot = Math.min(scrollSlot + 1, 4);
            // Slot n takes entries 8n to 8n+7, and the depth is capped at 4, so scrollSlots needs
            // at least 40 entries; any push beyond that rewrites slot 4.
            int slot = scrollSlot << 3;
            if (lineHeight != 0) {
                int adjust = 0;
                // The visible row count drops by one unless the state is entered from 51, 50, 36
                // or 11.
                if (fromState != 51 && fromState != 50 && fromState != 36 && fromState != 11) {
                    adjust = 1;
                }
                // Example: xOffset 278 and line height 12 give y 254 and a step of 15, so 16 rows
                // fit, or 15 after the adjustment; with 20 rows in total, 5 are hidden.
                short visible = (short) (y / lineHeight - adjust);
                scrollSlots[slot + 1] = visible;
                scrollSlots[slot + 2] = (short) (count - visible);
            } else {
                scrollSlots[slot + 2] = 0;
                scrollSlots[slot + 1] = 0;
            }
            scrollSlots[slot + 3] = (short) lineHeight;
            scrollSlots[slot + 4] = (short) count;
            // Entry 0 is the first shown row, starting at the top; paintState multiplies it by the
            // step in entry 3 to scroll modes -8 and -9.
            scrollSlots[slot] = 0;
            scrollSlots[slot + 5] = 0;
            scrollSlots[slot + 7] = 0;
            scrollSlots[slot + 6] = 0;
        }

        if (state.getMode() <= -7 && state.getMode() >= -9) {
            // cells of a row stand side by side, 6 pixels apart
            maxTextWidth = 0;
            for (int i = 0; i < state.getGroups().length; i++) {
                // Example: cells 40 and 50 pixels wide give 96, and the widest row sets
                // maxTextWidth.
                int gridWidth = 0;
                int length = state.getGroups()[i].length;
                for (int j = 0; j < length; j++) {
                    gridWidth += getRenderer().getTextWidth(state.getGroups()[i][j], state.getGroups()[i][j].length);
                    if (j != length - 1) {
                        gridWidth += 6;
                    }
                }
                maxTextWidth = Math.max(maxTextWidth, gridWidth);
            }
        } else {
            // Other modes stack their cells, so only the widest single cell counts.
            maxTextWidth = 0;
            for (int i = 0; i < state.getGroups().length; i++) {
                for (int j = 0; j < state.getGroups()[i].length; j++) {
                    maxTextWidth = Math.max(maxTextWidth, getRenderer().getTextWidth(state.getGroups()[i][j], state
                            .getGroups()[i][j].length));
                }
            }
        }
        
    }

    /** Draws the given state over the whole screen. */
    public final void paintState(Graphics g, GameState state, int fromState) {
        // For these source states the header shows the more key until the list reaches its bottom,
        // and then it is cleared.
        if (fromState == 14 || fromState == 15 ||
                fromState == 16 || fromState == 17 ||
                fromState == 11 || fromState == 50 ||
                fromState == 36) {
            if(isAtBottom()) {
                primaryText=null;
            } else {
                primaryText=getMoreKey();
            }
        }

        // Every mode starts from a full-screen clip, and the grid case narrows it later and resets
        // it.
        g.setClip(0, 0, 240, 320);

        switch (state.getMode()) {
            case -16:
            case -12:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
                return;
            // Modes -15, -14 and -13 map to choice layouts 2, 1 and 0.
            case -15:
                paintChoice(g, 2);
                return;
            case -14:
                paintChoice(g, 1);
                return;
            case -13:
                paintChoice(g, 0);
                return;
            case -11: {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
                if (isPromptShown()) {
                    // Places the prompt so that its lines end near the bottom edge, counting one
                    // line height per line and a 3 pixel margin.
                    int y = 320 - getRenderer().getLineHeight() * state.getGroups()[0].length - 3;
                    drawLines(g, getRenderer(), state.getGroups()[0], 0, y, 240, getStartIndex(), getMaxLines(), true, 3);
                }
                drawLabel(g, (char[]) primaryText, (char[]) secondaryText);
                return;
            }
            case -10: {
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                // The logo is centred on (120, 160), and without a logo the default frame is
                // drawn.
                if (getLogoImage() != null) {
                    g.drawImage(getLogoImage(), 120 - (getLogoImage().getWidth() >> 1),
                            160 - (getLogoImage().getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                } else {
                    drawDefaultBackground(g);
                }
                int y = 320 - getRenderer().getLineHeight() * state.getGroups()[0].length - 3;
                g.setColor(0xFFFFFF);
                drawLines(g, getRenderer(), state.getGroups()[0], 0, y, 240, getStartIndex(), getMaxLines(), true, 3);
                drawLabel(g, (char[]) primaryText, (char[]) secondaryText);
                break;
            }
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -2: {
                paintBackground(g, state);

                int topY = 0;
                //options
                if (state.getLabels() != null) {
                    g.setColor(0xFFFFFF);
                    for (int i = 0; i < state.getLabels().length; i++) {
                        if(currentState == 7){
                            final char[] s1 = pickLine(63, getLabels(), 0);
                            getRenderer().drawText(g, s1, s1.length, 120, topY, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            getRenderer().drawText(g, state.getLabels()[i], state.getLabels()[i].length, 120, topY,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                        topY += getRenderer().getLineHeight() + 3;
                    }

                    if(currentState == 7){
                        //draw a footnote below the options
                        char[] line = pickLine(62, getLabels(), 0);
                        getRenderer().drawText(g, line, line.length, 120, topY - 4,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }
                
                if (state.getGroups() != null) {
                    int mode = state.getMode();
                    // The same area as the scroll slot's, less two line heights for the markers.
                    int visibleHeight = xOffset - (getRenderer().getLineHeight() << 1);
                    int gridY = topY + getRenderer().getLineHeight();

                    boolean indexedContent = false;
                    boolean scrollable = false;
                    boolean dottedBorder = false;
                    int maxLines = visibleHeight / (getRenderer().getLineHeight() + 3);
                    int length = state.getTotal();
                    if ((mode > -7 || mode < -9) && mode != -5 && mode != -6) {
                        indexedContent = true;
                    }

                    // Rows are clipped to a window that starts 3 pixels above the first row and is
                    // maxLines steps tall, so scrolled rows outside it are hidden.
                    g.clipRect(0, gridY - 3, 240, (maxLines) * (getRenderer().getLineHeight() + 3));
                    if (mode != -8 && mode != -9) {
                        if (length > maxLines) {
                            // Entry 7 of the state's first item is read as the selected row index.
                            int itemIndex = ((int[])state.items[0])[7];
                            int itemY = (getRenderer().getLineHeight() + 3) * itemIndex;
                            scrollable = true;
                            dottedBorder = true;
                            // scrolls so that the selected item stays near the middle
                            if (itemY > (visibleHeight >> 1)) {
                                int firstRow = itemIndex - (maxLines >> 1);
                                // Adds half the height of the selected group beyond its first
                                // line, which moves the view further down for groups of several
                                // lines.
                                int rowCentre = (state.getGroups()[state.getIndex()].length - 1)
                                        * (getRenderer().getLineHeight() + 3) >> 1;
                                int itemPos = (getRenderer().getLineHeight() + 3) * firstRow + rowCentre;
                                if (itemPos < (length - maxLines) * (getRenderer().getLineHeight() + 3)) {
                                    gridY -= itemPos;
                                } else {
                                    gridY -= (length - maxLines) * (getRenderer().getLineHeight() + 3);
                                }
                            }
                        }
                    } else {
                        // Modes -8 and -9 scroll by the current slot's first shown row times its
                        // step.
                        int slot = scrollSlot << 3;
                        gridY -= scrollSlots[slot] * scrollSlots[slot + 3];

                        scrollable = !isAtTop();
                        dottedBorder = !isAtBottom();
                    }

                    //Leaves 10 pixels between the cells of a row
                    int xInset = 0;
                    if(mode <= -7 && mode >= -9) {
                        xInset = (state.getGroups()[0].length - 1) * 10;
                    }

                    // Example: maxTextWidth 96 with two cells per row gives xInset 10 and an inset
                    // of (240 - 106) / 2 = 67.
                    int inset = (240 - maxTextWidth - xInset) >> 1;
                    
                    // When the icon is shown on the right, the rows shift left by half its width,
                    // and the inset never drops below 6.
                    if(hasIcon(mode)) {
                        Image icon=getImage();
                        inset-=icon.getWidth()>>1;
                    }
                    if(inset < 6) {
                        inset=6;
                    }
                    
                    for (int y = 0; y < state.getGroups().length; y++) {
                        boolean highlighted = false;
                        // Only mode -2 highlights, and only the state's current index.
                        if (state.getIndex() == y && mode == -2) {
                            highlighted = true;
                        }

                        if (mode == -8 || mode == -9) {
                            highlighted = false;
                        }

                        // The highlight spans the widest cell of this row, not maxTextWidth.
                        int rowWidth = 0;
                        for (int x = 0; x < state.getGroups()[y].length; x++) {
                            rowWidth = Math.max(rowWidth, getRenderer().getTextWidth(state.getGroups()[y][x],
                                    state.getGroups()[y][x].length));
                        }
                        if (highlighted) {
                            if (currentState != 50) {
                                int highlightHeight = getRenderer().getLineHeight() * state.getGroups()[y].length;
                                g.setColor(0x124589);
                                // The box reaches 9 pixels past the text on each side and is as
                                // tall as the row's lines without the 3 pixel gap; state 50 draws
                                // no box.
                                g.fillRect(inset - 9, gridY, rowWidth + 18, highlightHeight);
                            }
                        }
                        g.setColor(0xFFFFFF);

                        int rowY = gridY;
                        int cellX = inset;
                        int cells = state.getGroups()[y].length;
                        int anchor = Graphics.TOP | Graphics.LEFT;
                        boolean columns = state.getMode() <= -7 && state.getMode() >= -9;
                        boolean manyCells = cells > 2;
                        //Places the cells side by side or one below the other
                        for (int x = 0; x < cells; x++) {
                            char[] text = state.getGroups()[y][x];
                            // In column modes a row with at most two cells draws the first cell
                            // left-anchored at inset and the second right-anchored at 240 - inset;
                            // with more cells, each next cell starts 10 pixels after the previous
                            // text.
                            if (columns) {
                                getRenderer().drawText(g, text, text.length, cellX, rowY, anchor);
                                if (!manyCells) {
                                    anchor = Graphics.TOP | Graphics.RIGHT;
                                    if (indexedContent) {
                                        if ((cellX = 240 - inset) - inset < maxTextWidth) {
                                            cellX = inset + maxTextWidth;
                                        }
                                    } else {
                                        cellX = 240 - inset;
                                    }
                                } else {
                                    cellX += getRenderer().getTextWidth(text, text.length) + 10;
                                }
                            } else {
                                // Other modes stack the cells at inset, one line height apart.
                                getRenderer().drawText(g, text, text.length, inset, rowY, Graphics.TOP | Graphics.LEFT);
                                rowY += getRenderer().getLineHeight();
                            }
                        }
                        // A column row advances one step, and a stacked row advances one step per
                        // cell.
                        gridY += columns ? getRenderer().getLineHeight() + 3
                                : cells * (getRenderer().getLineHeight() + 3);
                    }

                    // The markers are drawn in black, outside the row clip.
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0x000000);

                    if (scrollable) {
                        // The up marker is centred just above the row area, at topY - 3.
                        getRenderer().drawText(g, getUpMarker(), getUpMarker().length, 120, topY - 3,
                                Graphics.TOP | Graphics.HCENTER);
                    }

                    if (dottedBorder) {
                        // The down marker sits one line height above the end of the area that
                        // xOffset reserves.
                        gridY = topY + xOffset - getRenderer().getLineHeight();
                        getRenderer().drawText(g, getDownMarker(), getDownMarker().length, 120, gridY,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }
                
                if (state.getMode() == -9) {
                    g.setColor(0xFFFFFF);
                    int y = topY + xOffset;
                    // Mode -9 draws the notes held in item 7 of the state below the area, one step
                    // apart.
                    char[][] notes = (char[][]) state.items[7];
                    for (int i = 0; notes != null && i < notes.length; i++) {
                        getRenderer().drawText(g, notes[i], notes[i].length, 120, y,
                                0x100 | Graphics.TOP | Graphics.HCENTER);
                        y += getRenderer().getLineHeight() + 3;
                    }
                }

                final char[] header = (char[]) primaryText;
                final char[] footer = (char[]) secondaryText;
                // State 51 shows the header without a footer.
                if (currentState == 51) {
                    drawLabel(g, header, null);
                } else {
                    drawLabel(g, header, footer);
                }

                break;
            }
            case -4:
            case -3: {
                paintBackground(g, state);

                int topY = 0;
                if (state.getLabels() != null) {
                    // topY is the height of the label block without the trailing gap, for example
                    // 27 for two labels at line height 12.
                    topY = (getRenderer().getLineHeight() + 3) * state.getLabels().length - 3;
                    g.setColor(0xFFFFFF);
                    int x = 120;
                    for (int i = 0; i < state.getLabels().length; i++) {
                        getRenderer().drawText(g, state.getLabels()[i], state.getLabels()[i].length, x, (getRenderer().getLineHeight() + 3) * i,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }

                int gridHeight;

                // The shown block is capped at getMaxLines lines.
                if (state.getGroups()[0].length > getMaxLines()) {
                    gridHeight = (getMaxLines()) * (getRenderer().getLineHeight() + 3) - 3;
                } else {
                    gridHeight = (state.getGroups()[0].length) * (getRenderer().getLineHeight() + 3) - 3;
                }

                // Centres the block in the xOffset area below one line height; example: xOffset
                // 281 and 10 lines at step 15 give a height of 147 and gridY 12 + 67 = 79.
                int gridY = getRenderer().getLineHeight() + ((xOffset - gridHeight) >> 1);
                drawLines(g, getRenderer(), state.getGroups()[0], 0, gridY, 240, getStartIndex(), getMaxLines(), true, 3);

                int footerY = xOffset - getRenderer().getLineHeight() + topY;
                // The markers follow isAtTop and isAtBottom and sit above and below the area.
                if (!isAtTop()) {
                    getRenderer().drawText(g, getUpMarker(), getUpMarker().length, 120, topY,
                            Graphics.TOP | Graphics.HCENTER);
                }
                if (!isAtBottom()) {
                    getRenderer().drawText(g, getDownMarker(), getDownMarker().length, 120, footerY,
                            Graphics.TOP | Graphics.HCENTER);
                }
                final char[] header2 = (char[]) primaryText;
                final char[] footer2 = (char[]) secondaryText;
                drawLabel(g, header2, footer2);
                return;
            }
            default:
                return;
        } //switch

    }

    private final void paintBackground(Graphics g, GameState state) {
        if(getBackground()!=null) {
            // When getBackground is non-null, GameScreen.offscreenImage is drawn in its place, and
            // anchor 0 puts the image's top-left corner at the origin.
            g.drawImage(GameScreen.offscreenImage, 0, 0, 0);
        } else {
            drawDefaultBackground(g);
        }
        
        if(hasIcon(state.getMode())) {
            Image icon = getImage();
            // The icon's right edge meets the screen edge, and the icon is centred vertically on
            // 160.
            g.drawImage(icon, 240 - icon.getWidth(), 160, Graphics.LEFT | Graphics.VCENTER);
        }
    }
    
    private boolean hasIcon(int mode) {
        if (mode == -2 && getImage()!=null) {
            return true;
        }
        return false;
    }

    private final void paintChoice(Graphics g, int bigButton) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        try{
            // The images are loaded again on each paint; if any load or draw throws, the method
            // returns early and skips the note.
            blankImage = Image.createImage("/trialBlank.png");
            g.drawImage(blankImage, 120 - (blankImage.getWidth()>>1), 160 - (blankImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            if(bigButton==0) {
                iconImage = Image.createImage("/dice.png");
                g.drawImage(iconImage, 120 - (iconImage.getWidth() >> 1), 65, Graphics.TOP | Graphics.LEFT);
                textPainter.drawHeading(g, String.valueOf(pickLine(67, getLabels(), 0)));
                textPainter.drawSubheading(g, String.valueOf(pickLine(71, getLabels(), 0)));
            } else {
                iconImage = Image.createImage("/globe.png");
                g.drawImage(iconImage, 120 - (iconImage.getWidth() >> 1), 65, Graphics.TOP | Graphics.LEFT);
                textPainter.drawHeading(g, String.valueOf(pickLine(65, getLabels(), 0)));
                textPainter.drawSubheading(g, String.valueOf(pickLine(72, getLabels(), 0)));
            }

            if (bigButton == 0) {
                textPainter.drawBody(g, String.valueOf(pickLine(68, getLabels(), 0)));
            } else if (bigButton == 1) {
                textPainter.drawCaption(g, String.valueOf(pickLine(64, getLabels(), 0)));
                textPainter.drawBody(g, String.valueOf(pickLine(70, getLabels(), 0)));
            } else {
                textPainter.drawCaption(g, String.valueOf(pickLine(64, getLabels(), 0)));
                textPainter.drawBody(g, String.valueOf(pickLine(69, getLabels(), 0)));
            }
        } catch(Exception e){
            //Image could not be loaded
            return;
        }
        if (trialOver) {
            textPainter.drawNote(g, String.valueOf(pickLine(73, getLabels(), 0)));
        } else {
            textPainter.drawNote(g, String.valueOf(pickLine(66, getLabels(), 0)));
        }
        // Dropping the references lets the images be collected between paints.
        blankImage=null;
        iconImage=null;
    }

    /**
     * Draws a 15 pixel frame around an inner panel and restores the caller's colour.
     */
    private static void drawDefaultBackground(Graphics g) {
        int color = g.getColor();
        g.setColor(0xC5893D);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x62ABE8);
        g.fillRect(15, 15, 240 - 15 - 15, 320 - 15 - 15);
        g.setColor(color);
    }

    public final char[][] wrapText(char[] text, char[][] lines, int font, int maxWidth) {
        // Font 46 wraps at 235 pixels whatever maxWidth was passed, and wrapping always measures
        // with getRenderer.
        if (font == 46) {
            maxWidth = 235;
        }
        return TextFormatter.wrapText(getRenderer(), text, maxWidth, lines);
    }

    //draws line by line from a char array
    protected final int drawLines(Graphics g, GraphFont font, char[][] lines, int x, int y, int width, int topIndex,
            int maxLines, boolean center, int gap) {
        // Draws at most maxLines lines from topIndex, centring each within width when center is
        // set, and returns the y below the last line, gap included.
        final int LINES = lines.length;
        int i = topIndex;
        for (int j = 0; i < LINES && j < maxLines; j++, i++) {
            int textXOffset = x;
            if (center) {
                // The shift binds after the subtraction, so this adds half the free width: width
                // 240 and a text 100 wide give x + 70.
                textXOffset += (width - font.getTextWidth(lines[i], lines[i].length) >> 1);

            }
            
            font.drawText(g, lines[i], lines[i].length, textXOffset, y, Graphics.LEFT | Graphics.TOP);
            y += font.getLineHeight() + gap;
        }
        return y;
    }

    /**
     * Returns the logo that mode -10 draws centred, or null to fall back to the default frame.
     */
    protected abstract Image getLogoImage();
}
