/*
 * Draws the in-game screen for a board of stacked three-slot lines, plus the score, labels and
 * soft-key hints around it. paint draws the scene only while the flow state is 1, layering from
 * back to front: a palette fill, the cached offscreen image, a scrolled ground tile, a backdrop,
 * the board's block sprites with the held piece and cursor, markers, text and overlays. The image
 * fields are static and shared, and prepareBuffers fills the offscreen buffers from them, so it
 * must run after they are loaded and before paint uses them. A null image makes each stage skip or
 * fall back to flat fills and text. paintPiece and paintCursor share the offset tables and the
 * frame rule used for the board.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2
{
    GameScreen4 display;
    /**
     * Supplies per-side frame numbers in counters[0] and counters[1], the override frame scale,
     * and counters[2], which is the frame used in play states 15 and 17.
     */
    Sprite routeGrid;
    /**
     * Scratch array of three slot indices, reused by every line in paint and rewritten for each
     * line, so its length must be at least 3.
     */
    int[]      rowOrder;
    /**
     * When false, paint skips the whole board, including the held piece and the cursor.
     */
    boolean    showSprites;

    // Background nodes
    public static ImageRef groundBackground;
    public static ImageRef tableImage;
    public static ImageRef gradientImage;
    /**
     * Screen-wide offscreen copy of tableImage tiled across, built by prepareBuffers; while it is
     * null, paint draws flat colour bands instead.
     */
    public static Image backdropImage; // offscreen
    public static ImageRef shadowImage;

    // sprites
    public static ImageRef blockImage;
    /**
     * Overlays indexed by a slot's counter minus one, so counters run from 1 to the array length;
     * a null entry skips the overlay.
     */
    public static ImageRef[] numberedImages;
    public static ImageRef handsImage;
    public static ImageRef envAnimImage;
    public static ImageRef handsImage2;
    public static ImageRef largeNumbersImage;
    public static ImageRef prodImage;
    public static ImageRef pauseImage;
    public static ImageRef navigatorImage;
    public static ImageRef arrowsImage;

    final void paint (Graphics graphics)
    {
        // Captured once before drawing; the left soft-key check near the end tests this early
        // value, while other checks reread playState.
        int state = display.playState;

        switch(display.getFlowState())
        {
            case 1:
            {
                // Fills the whole screen with the environment's palette colour before the clip is
                // narrowed.
                graphics.setColor(ConfigTables.palette[GameScreen.envBlockMap[display.envIndex]]);
                graphics.fillRect( 0, 0, display.getWidth(), display.getHeight());

                int oldClip_y = display.scrollOffset;
                int oldClip_width = display.getWidth();
                int oldClip_height = display.viewHeight;

                // Later drawing is limited to a band that starts at scrollOffset and is viewHeight
                // tall; the clip is not reset here, so it holds for the rest of paint.
                graphics.setClip(0, oldClip_y, oldClip_width, oldClip_height);

                if (MenuScreen.offscreenImage != null)
                {
                    // Anchor 20 is TOP|LEFT in MIDP, so the buffer lines up with the screen
                    // origin.
                    graphics.drawImage(MenuScreen.offscreenImage, 0, 0, 20);
                }

                if (groundBackground != null)
                {
                    // maxHeight is used as the horizontal shift of the ground tiles and startY as
                    // their top edge.
                    int regionW = display.levelState.maxHeight;
                    int regionH = display.levelState.startY;

                    // Tiles one tile-height row across the screen width starting at x = regionW,
                    // which leaves a strip at one edge uncovered.
                    GameScreen2.tileRegion(graphics, groundBackground, 0, 0, regionW, regionH,
                            display.getWidth(), groundBackground.image.getHeight(),
                            groundBackground.image.getWidth(), groundBackground.image.getHeight(), 0);

                    // fill the gap left by the horizontal scroll with the wrapped part of the tile
                    if (regionW > 0)
                    {
                        // Example: with an image 100 wide and regionW 30, tiles start at x 30, and
                        // image columns 70 to 100 fill x 0 to 30.
                        groundBackground.drawRegion(graphics, groundBackground.image.getWidth() - regionW,
                                0,
                                0, display.levelState.startY,
                                regionW, groundBackground.image.getHeight());
                    }
                    else
                    {
                        // Example: regionW -20 shifts the tiles 20 pixels left, so image columns 0
                        // to 20 are drawn at the right edge, at x = width - 20.
                        int overhang = -regionW;
                        groundBackground.drawRegion(graphics, 0,
                                0,
                                0 + display.getWidth() - overhang, display.levelState.startY,
                                overhang, groundBackground.image.getHeight());
                    }
                }

                if (backdropImage != null)
                {
                    // Anchor 3 is HCENTER|VCENTER, so the buffer is centred on the screen's middle
                    // x and on the board's extraCount line.
                    graphics.drawImage(backdropImage, display.getWidth() >> 1, display.board.extraCount, 3);
                }
                else
                {
                    // The fallback band begins 16 pixels above the extraCount line and runs down
                    // to y 320; widths here are fixed at 240.
                    int bandTop = display.board.extraCount - 16;
                    int bandHeight = 320 - bandTop;

                    graphics.setColor(ConfigTables.highlights[GameScreen.envBlockMap[display.envIndex]]);
                    graphics.fillRect(0, bandTop, 240, bandHeight);

                    int lineIndex;
                    // Each theme colour becomes a 1-pixel line, starting one pixel below the band
                    // top. Example: 4 colours and bandTop 100 give lines at 101 to 104, then
                    // accent lines at 106 and 113.
                    for (lineIndex = 0; lineIndex < ConfigTables.themes[GameScreen.envBlockMap[display.envIndex]].length; lineIndex++)
                    {
                        graphics.setColor(ConfigTables.themes[GameScreen.envBlockMap[display.envIndex]][lineIndex]);
                        graphics.fillRect(0, bandTop + lineIndex + 1, 240, 1);
                    }

                    graphics.setColor(ConfigTables.accents[GameScreen.envBlockMap[display.envIndex]]);
                    graphics.fillRect(0, bandTop + lineIndex + 2, 240, 1);
                    graphics.fillRect(0, bandTop + lineIndex + 9, 240, 1);
                }

                if (shadowImage != null)
                {
                    // The shadow uses the same centre point and anchor value as the backdrop, so
                    // it is drawn over it.
                    shadowImage.drawImage(graphics, display.getWidth() >> 1, display.board.extraCount, 3);
                }

                if(showSprites)
                {
                    int spriteState = display.playState;

                    // The held piece (currentCell) is pending only when one exists and the state
                    // is not 7, 2 or 19; the flag is cleared once the piece is drawn, so it
                    // appears at most once per frame.
                    boolean holdOnTile = display.board.currentCell != null && spriteState != 7 && spriteState != 2 && spriteState != 19;

                    int depth = display.board.depth;

                    // Lines are drawn from index 0 up to depth - 1, so later lines overlap earlier
                    // ones.
                    for (int lineNo = 0; lineNo < depth; ++lineNo)
                    {
                        // Even and odd lines take their frame from different counters; side is
                        // always 0 or 1.
                        int side = lineNo & 1;
                        int baseFrame = routeGrid.counters[side];

                        // Reset for every line, because the swap below leaves the shared array
                        // reversed.
                        for (int order = 0; order < 3; order++)
                        {
                            rowOrder[order] = order;
                        }

                        // rows are drawn back to front, reversed on the other side
                        if (!routeGrid.isAbove(side))
                        {
                            // Only the ends swap, so 0,1,2 becomes 2,1,0.
                            rowOrder[0] = 2;
                            rowOrder[2] = 0;
                        }

                        SlotTable line = display.board.lines[lineNo];

                        for (int slot = 0; slot < 3; slot++)
                        {
                            // A filled slot draws its block; an empty slot may take the held piece
                            // instead.
                            if (!line.slots[rowOrder[slot]].isZero())
                            {
                                int frame = baseFrame;

                                // In state 6, phase 1, the selected cell uses routeGrid.scale
                                // instead of the side frame; the selected cell is matched by
                                // comparing line.capacity with display.row and the slot index with
                                // display.column.
                                if (display.playState == 6 && display.phase == 1 && line.capacity == display.row && display.column == rowOrder[slot])
                                {
                                    frame = routeGrid.scale;
                                }

                                int sway = line.sway;
                                // The bases 44 and 25, minus per-frame offsets, shift each frame
                                // so that frames of different sizes share one anchor; paintPiece
                                // and paintCursor use the same formula.
                                int offsetX = 44 - Offsets.xOffsets[frame];
                                int offsetY = 25 - Offsets.yOffsets[frame];

                                // Going by the drawRegion argument order used in tileRegion, tileW
                                // and tileH give the source corner and hitW and hitH give the
                                // size; sway shifts only x.
                                blockImage.drawRegion(graphics,
                                        LevelTables.tileW[frame], LevelTables.tileH[frame],
                                        line.slots[rowOrder[slot]].posX - offsetX + sway,
                                        line.slots[rowOrder[slot]].posY - offsetY,
                                        LevelTables.hitW[frame], LevelTables.hitH[frame]);

                                if (line.slots[rowOrder[slot]].counter != 0)
                                {
                                    // The overlay's source corner reuses the hit size values, and
                                    // edgeX and edgeY place it inside the block.
                                    int itemX = LevelTables.hitW[frame];
                                    int itemY = LevelTables.hitH[frame];
                                    int itemW = LevelTables.overlayW[frame];
                                    int itemH = LevelTables.overlayH[frame];
                                    int edgeX = LevelTables.edgeX[frame];
                                    int edgeY = LevelTables.edgeY[frame];
                                    ImageRef item;

                                    // Counter 1 selects numberedImages[0], so a counter above the
                                    // array length would index past its end.
                                    if ((item = numberedImages[line.slots[rowOrder[slot]].counter - 1]) != null)
                                    {
                                        item.drawRegion(graphics, itemX,
                                                itemY, line.slots[rowOrder[slot]].posX - offsetX + sway + edgeX,
                                                line.slots[rowOrder[slot]].posY - offsetY + edgeY, itemW, itemH);
                                    }
                                }

                                // The selection mark is drawn on the selected cell in states 3 and
                                // 16.
                                if ((display.playState == 3 || spriteState == 16) && line.capacity == display.row && display.column == rowOrder[slot])
                                {
                                    int markFrame = 1;
                                    int markX = 10;
                                    int markY = 9;

                                    // When the side frame is 11 modulo 16 (11, 27, ...), mark
                                    // frame 0 with offsets 7 and 10 replaces frame 1 with offsets
                                    // 10 and 9.
                                    if (baseFrame % 16 == 11)
                                    {
                                        markFrame = 0;
                                        markY = 10;
                                        markX = 7;
                                    }

                                    // The mark uses a base of 50 on x, not the 44 used for blocks.
                                    blockImage.drawRegion(graphics,
                                            LevelTables.frameStarts[markFrame], LevelTables.frameSizes[markFrame],
                                            line.slots[rowOrder[slot]].posX - (50 - markX) + sway,
                                            line.slots[rowOrder[slot]].posY - (25 - markY),
                                            LevelTables.spriteW[markFrame], LevelTables.spriteH[markFrame]);
                                }

                                int currentState = display.playState;

                                // The cursor follows the selected filled cell only in these nine
                                // states.
                                if (line.capacity == display.row && display.column == rowOrder[slot] && (currentState == 6 || currentState == 16 || currentState == 3 || currentState == 11 || currentState == 14 || currentState == 20 || currentState == 8 || currentState == 13 || currentState == 12))
                                {
                                    paintCursor(graphics);
                                }
                            }
                            else if (holdOnTile && (this.display.board.activeIndex == lineNo && this.display.board.selectedIndex == rowOrder[slot] && spriteState != 15 || lineNo == display.row && display.column == rowOrder[slot] && (spriteState == 15 && display.moveType == 0 || spriteState == 17 && display.lanes[display.activeLane].resultState != 9)))
                            {
                                // An empty slot takes the held piece when it is the board's active
                                // line and selected slot outside state 15. It also does so when it
                                // is the display's row and column in state 15 with moveType 0, or
                                // in state 17 unless the active lane's resultState is 9.
                                paintPiece(graphics);

                                // No cursor is drawn over the piece in states 15, 17 and 9.
                                if (spriteState != 15 && spriteState != 17 && spriteState != 9)
                                {
                                    paintCursor(graphics);
                                }

                                // Stops the piece from being drawn again in a later slot or after
                                // the loop.
                                holdOnTile = false;
                            }
                        }
                    }

                    // A held piece that went into no empty slot is drawn on top of all lines when
                    // activeIndex is one past the last line, or in state 15.
                    if (holdOnTile && (this.display.board.activeIndex == this.display.board.depth || spriteState == 15))
                    {
                        paintPiece(graphics);

                        if (spriteState != 15 && spriteState != 17 && spriteState != 9)
                        {
                            paintCursor(graphics);
                        }
                    }
                }

                LevelState levelState = display.levelState;
                ImageRef marker = envAnimImage;
                if (marker != null)
                {
                    int markerHeight = marker.image.getHeight();
                    graphics.setColor(12170174);

                    // Visits cells 0 to caps[level] - 1 and draws only placed ones, centred on
                    // cellStates[1] and cellStates[2].
                    for (int cell = 0; cell < ConfigTables.caps[levelState.level]; ++cell)
                    {
                        if (levelState.placed[cell])
                        {
                            int markerX = levelState.cellStates[1][cell] - (marker.image.getWidth() >> 1);
                            int markerY = levelState.cellStates[2][cell] - (markerHeight >> 1);
                            // Frame width is the image width divided by depths[level], and
                            // cellStates[6] picks the frame. Example: width 120 with 4 frames
                            // gives 30, so frame 2 starts at x 60.
                            int frameX = marker.image.getWidth() / ConfigTables.depths[levelState.level] * levelState.cellStates[6][cell];

                            if (levelState.level < 2)
                            {
                                marker.drawRegion(graphics, frameX, 0, markerX, markerY, marker.image.getWidth() / ConfigTables.depths[levelState.level], markerHeight);
                            }
                            else
                            {
                                // From level 2 up, a short line in the colour set above replaces
                                // the image frame.
                                graphics.drawLine(markerX + 1, markerY - 2, markerX, markerY + 2);
                            }
                        }
                    }
                }

                // The score, the status text and the score number line show only from environment
                // 1 up.
                boolean showScore = display.envIndex >= 1;

                graphics.setColor(16777215);

                // Points gained are drawn at the lane's label position during state 17 when
                // showScore holds, or while the active lane is waiting.
                if (display.playState == 17 && showScore || display.lanes[display.activeLane].waiting)
                {
                    AiPlayer lane = display.lanes[display.activeLane];
                    char[] points = Integer.toString(lane.pointsGained).toCharArray();

                    display.getRenderer().drawText(graphics, points, points.length, lane.labelX, lane.labelY, 33);
                }

                if (showScore)
                {
                    char[] status = display.buildStatus(false);
                    int textY = 2;

                    if (largeNumbersImage != null)
                    {
                        int statusWidth = display.getRenderer().getTextWidth(status, status.length);
                        // The image sits centred over the right-aligned status text: its x is 240
                        // minus half the text width minus 3, and the text then moves down by the
                        // image height.
                        largeNumbersImage.drawImage(graphics, 240 - (statusWidth >> 1) - 3, 2, 17);
                        textY = 2 + largeNumbersImage.image.getHeight();
                    }

                    display.getRenderer().drawText(graphics, status, status.length, 237, textY, 24);
                }

                int lineY = 2;

                if (display.envIndex >= 1 && display.envIndex <= 18)
                {
                    char[] statusLine = display.statusChars;
                    // Environments 1 to 18 show a help line and the status chars on two lines;
                    // lineY then moves below them so that the score follows.
                    char[] helpLine = display.pickLine(156, display.getGameTexts(), 2);

                    display.getRenderer().drawText(graphics, helpLine, helpLine.length, 19, 2, 20);

                    int nextY = 2 + display.getRenderer().getLineHeight();

                    display.getRenderer().drawText(graphics, statusLine, statusLine.length, 19, nextY, 20);

                    lineY = nextY + display.getRenderer().getLineHeight();
                }

                if(showScore)
                {
                    // The score always comes from lanes[0], not from the active lane.
                    char[] bufCurrentScore = Integer.toString(display.lanes[0].score).toCharArray();
                    display.getRenderer().drawText(graphics, bufCurrentScore, bufCurrentScore.length, 19, lineY, 20);
                }

                // display is cast to TextHolder, so the GameScreen4 instance must also be a
                // TextHolder.
                Object primary = ((TextHolder) display).primaryText;
                Object secondary = ((TextHolder) display).secondaryText;

                display.drawLabel(graphics, (char[]) primary, (char[]) secondary);

                Board track = display.board;
                // A selected cell whose counter is 3 suppresses the left soft-key hint.
                boolean cellUnmarked = track.lines[display.row].slots[display.column].counter != 3;

                // The left hint shows when the display is not grounded and no popup is visible.
                // The early state must also be 3, 11, 16 or 8, and either no hint box is active or
                // a special one has been shown fewer than 4 times.
                if (!display.isGrounded() && !display.visible
                        && (state == 3 || state == 11 || state == 16 || state == 8) && cellUnmarked
                        && (!this.display.hintBox.active || this.display.hintBox.active && this.display.hintBox.special && this.display.hintBox.shownCount < 4))
                {
                    if (prodImage != null)
                    {
                        prodImage.drawImage(graphics, 0, display.getHeight() - prodImage.image.getHeight(), 20);
                    }
                    else
                    {
                        // Without the image, label 50 is drawn at the left of the bottom text
                        // line, placed from the fixed screen height 320.
                        char[] leftLabel = display.pickLine(50, display.getLabels(), 0);

                        display.getRenderer().drawText(graphics, leftLabel, leftLabel.length, 0,
                                320 - display.getRenderer().getLineHeight(), 0);
                    }
                }

                if (pauseImage != null)
                {
                    int badgeX = display.getWidth() - pauseImage.image.getWidth();

                    pauseImage.drawImage(graphics, badgeX, display.getHeight() - pauseImage.image.getHeight(), 20);
                }
                else
                {
                    // Without the pause image, label 23 is right-aligned on the same bottom text
                    // line.
                    char[] rightLabel = display.pickLine(23, display.getLabels(), 0);
                    int labelX = display.getWidth() - display.getRenderer().getTextWidth(rightLabel, rightLabel.length);
                    display.getRenderer().drawText(graphics, rightLabel, rightLabel.length, labelX, 320 - display.getRenderer().getLineHeight(), 0);
                }

                // The hint box and then the popup are painted last, so they cover everything else.
                if (display.hintBox.active)
                {
                    display.hintBox.paint(graphics);
                }

                if (display.visible)
                {
                    display.paintPopup(graphics);
                }

                break;

            }
            default:
                break;
        }

        // This text is drawn in every flow state, showing target and targetCopy centred at the
        // top.
        if (display.flagY)
        {
            StringBuffer swayText = new StringBuffer("Sway d:");
            String       targetText = display.target + "/";

            String str = swayText.append(targetText).append(display.targetCopy).toString();
            char[] strChars = str.toCharArray();

            display.getRenderer().drawText(graphics, strChars, strChars.length, display.getWidth() >> 1, 2, 17);
        }

    }

    /**
     * Draws the hand sprite for display.frame, placed by the same 44/25 piece offsets plus a
     * per-frame shift taken from the offset and level tables.
     */
    private void paintCursor (Graphics graphics)
    {
        ImageRef sprite = handsImage;
        // The alternate hands image replaces the normal one only when the display is grounded and
        // that image is loaded.
        if (display.isGrounded() && handsImage2 != null)
        {
            sprite = handsImage2;
        }

        if (sprite != null)
        {
            int shiftX = 0;
            int shiftY = 0;
            int offsetX = 0;
            int offsetY = 0;
            int state = display.playState;
            int pieceFrame;

            // Follows the same rule as paintPiece: states 15 and 17 use counters[2], and other
            // states use scale.
            if (display.playState != 15 && display.playState != 17)
            {
                pieceFrame = routeGrid.scale;
            }
            else
            {
                pieceFrame = routeGrid.counters[2];
            }

            // variant is 0 for frame 3 and 1 for any other frame.
            int variant = pieceFrame == 3 ? 0 : 1;

            // display.frame picks both the hand region and how the shift is found; frames 0 and 1
            // add no piece offset, and values above 14 leave every shift and offset at 0.
            switch (display.frame)
            {
				case 0:
				case 1:
					shiftX = Offsets.frameXOffsets[display.frame];
					shiftY = Offsets.frameYOffsets[display.frame];
					break;

				case 2:
				case 3:
					shiftX = LevelTables.stateA[variant];
					shiftY = LevelTables.stateB[variant];
					offsetX = 44 - Offsets.xOffsets[pieceFrame];
					offsetY = 25 - Offsets.yOffsets[pieceFrame];
					break;

				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					offsetX = 44 - Offsets.xOffsets[pieceFrame];
					offsetY = 25 - Offsets.yOffsets[pieceFrame];

					// Direction 2 takes the shift from frameTable, and any other direction takes
					// it from animTable, both indexed by the piece frame.
					if (display.direction == 2)
					{
						shiftX = LevelTables.frameTable[0][pieceFrame];
						shiftY = LevelTables.frameTable[1][pieceFrame];
						break;
					}

					shiftX = LevelTables.animTable[0][pieceFrame];
					shiftY = LevelTables.animTable[1][pieceFrame];
					break;

				case 13:
				case 14:
					offsetX = 44 - Offsets.xOffsets[pieceFrame];
					offsetY = 25 - Offsets.yOffsets[pieceFrame];

					if (display.frame == 13)
					{
						shiftX = LevelTables.stateC[0];
						shiftY = LevelTables.stateD[0];
						break;
					}

					shiftX = LevelTables.stateC[1];
					shiftY = LevelTables.stateD[1];
					break;

				default:
					break;
			}

            // In states 8, 13 and 12 the hand follows the held cell, so currentCell must be
            // non-null there; in other states it uses display.spriteX and spriteY.
            if (state == 8 || state == 13 || state == 12)
            {
                Animator cell = display.board.currentCell;
                sprite.drawRegion(graphics, LevelTables.handX[display.frame], LevelTables.handY[display.frame],
                        cell.posX - offsetX + shiftX, display.board.currentCell.posY - offsetY + shiftY,
                        LevelTables.handW[display.frame], LevelTables.handH[display.frame]);
                return;
            }

            sprite.drawRegion(graphics, LevelTables.handX[display.frame], LevelTables.handY[display.frame],
                    display.spriteX - offsetX + shiftX, display.spriteY - offsetY + shiftY,
                    LevelTables.handW[display.frame], LevelTables.handH[display.frame]);
        }
    }

    /**
     * Draws the held cell at its own position, using the frame for the board's parity, or
     * counters[2] in states 15 and 17. Outside those two states a marker is drawn first at a row
     * height taken from pointGrid, then the block and its numbered overlay, as in paint but
     * without sway.
     */
    private final void paintPiece(Graphics graphics)
    {
        int parity = display.board.parity;
        int frame;

        if (display.playState != 15 && display.playState != 17)
        {
            frame = this.routeGrid.counters[parity];
        }
        else
        {
            frame = this.routeGrid.counters[2];
        }

        int offsetX = 44 - Offsets.xOffsets[frame];
        int offsetY = 25 - Offsets.yOffsets[frame];

        if (display.playState != 17 && display.playState != 15)
        {
            // The high 16 bits of the grid point's y hold a row y. Example: activeIndex 3, parity
            // 0 and a high half of 200 give -16 * 2 + 200 = 168.
            int packedPos = display.pointGrid[parity][display.board.selectedIndex].y;
            int markY = -16 * (display.board.activeIndex - 1 - parity) + (packedPos >> 16);

            // Frame 3 takes marker set 1, and every other frame takes set 0.
            if (frame == 3)
            {
                blockImage.drawRegion(graphics,
                        LevelTables.spriteW[1],
                        LevelTables.spriteH[1],
                        display.board.currentCell.posX - offsetX, markY - offsetY,
                        LevelTables.tileX[1],
                        LevelTables.tileY[1]);
            }
            else
            {
                blockImage.drawRegion(graphics,
                        LevelTables.spriteW[0],
                        LevelTables.spriteH[0],
                        display.board.currentCell.posX - offsetX, markY - offsetY,
                        LevelTables.tileX[0],
                        LevelTables.tileY[0]);
            }
        }

        blockImage.drawRegion(graphics,
                LevelTables.tileW[frame],
                LevelTables.tileH[frame],
                display.board.currentCell.posX - offsetX,
                display.board.currentCell.posY - offsetY,
                LevelTables.hitW[frame],
                LevelTables.hitH[frame]);

        if (display.board.currentCell.counter != 0)
        {
            int itemX = LevelTables.hitW[frame];
            int itemY = LevelTables.hitH[frame];
            int itemW = LevelTables.overlayW[frame];
            int itemH = LevelTables.overlayH[frame];
            int edgeX = LevelTables.edgeX[frame];
            int edgeY = LevelTables.edgeY[frame];
            ImageRef item;

            if ((item = numberedImages[display.board.currentCell.counter - 1]) != null)
            {
                item.drawRegion(graphics, itemX, itemY,
					display.board.currentCell.posX - offsetX + edgeX,
					display.board.currentCell.posY - offsetY + edgeY,
						itemW, itemH);
            }
        }
    }

    /**
     * Builds the shared offscreen images from the loaded tiles: the screen-sized buffer gets the
     * gradient, and the backdrop gets the table tile across its width.
     */
    public final void prepareBuffers()
    {
        if (MenuScreen.offscreenImage == null)
        {
            // The screen-sized buffer is created once and shared through MenuScreen; later calls
            // reuse it.
            MenuScreen.offscreenImage = Image.createImage(display.getWidth(), display.getHeight());
        }

        if (gradientImage != null && MenuScreen.offscreenImage != null)
        {
            int skyHeight = gradientImage.image.getHeight();
            int skyWidth = gradientImage.image.getWidth();

            // The first band is one tile-height row across the buffer width. Example: a gradient
            // 100 tall fills y 0 to 100, then image rows 90 to 100 repeat as 10-pixel strips
            // below; the image must be at least 10 pixels tall, or the strip height is 0 and
            // tileRegion's division throws.
            tileRegion(MenuScreen.offscreenImage.getGraphics(), gradientImage, 0, 0,
                    0, 0, MenuScreen.offscreenImage.getWidth(), skyHeight,
                    skyWidth, skyHeight, 0);

            // the rest of the screen repeats the bottom tenth of the tile
            tileRegion(MenuScreen.offscreenImage.getGraphics(), gradientImage, 0, skyHeight / 10 * 9,
                    0, skyHeight, MenuScreen.offscreenImage.getWidth(), MenuScreen.offscreenImage.getHeight() - skyHeight,
                    skyWidth, skyHeight / 10, 0);
        }

        if (backdropImage == null && tableImage != null)
        {
            // The backdrop is sized to the screen width and the table image height, and is created
            // only once.
            backdropImage = Image.createImage(display.getWidth(), (tableImage.image.getHeight()));
        }

        if (tableImage != null && backdropImage != null)
        {
            tileRegion(backdropImage.getGraphics(), tableImage, 0, 0,
                    0, 0,
                    backdropImage.getWidth(), backdropImage.getHeight(),
                    tableImage.image.getWidth(), tableImage.image.getHeight(),
                    0);
        }
    }

	/**
	 * Covers a region with copies of a texture strip taken from x 0 and y aTextureRegionY,
	 * cropping the last column and row. Full rows come first, each ending with a restWidth column,
	 * then one restHeight row. Example: a 100 by 50 region with a 30 by 20 strip gives 3 full
	 * columns plus a 10-wide one on 2 rows, then a row 10 tall. A strip width or height of zero
	 * throws ArithmeticException.
	 */
	public static void tileRegion(Graphics aGraphic, ImageRef aTexture,
			int aTextureRegionX, int aTextureRegionY,
			int aRegionX, int aRegionY,
			int aRegionWidth, int aRegionHeight,
			int aTextureRegionWidth, int aTextureRegionHeight,
			int aTransform)
	{
		  int restWidth = 0;

		  int rowsNum = 0;

		  int colsNum = 0;
		  int restHeight = 0;

		  rowsNum = aRegionHeight / aTextureRegionHeight;
		  restHeight = aRegionHeight % aTextureRegionHeight;

		  colsNum = aRegionWidth / aTextureRegionWidth;
		  restWidth = aRegionWidth % aTextureRegionWidth;

		  int rowIndex = 0;
		  int colIndex;

		  // rowY advances by the strip height each row, so after the loop it is where the partial
		  // row begins.
		  int rowY = aRegionY;
		  while (rowIndex < rowsNum)
		  {
		    colIndex = 0;
			while (colIndex < colsNum)
		    {
		      aTexture.drawRegion(aGraphic, 0, aTextureRegionY, aRegionX + colIndex * aTextureRegionWidth, rowY, aTextureRegionWidth, aTextureRegionHeight);

		      colIndex++;
		    }

		    if (restWidth > 0)
		    {
		      aTexture.drawRegion(aGraphic, 0, aTextureRegionY, aRegionX + colsNum * aTextureRegionWidth, rowY, restWidth, aTextureRegionHeight);
		    }

		    rowY += aTextureRegionHeight;

		    rowIndex++;
		  }

		  if (restHeight > 0)
		  {
		  	colIndex = 0;

		    while (colIndex < colsNum)
		    {
		      aTexture.drawRegion(aGraphic, 0, aTextureRegionY, aRegionX + colIndex * aTextureRegionWidth, rowY, aTextureRegionWidth, restHeight);

		      colIndex++;
		    }

		    if (restWidth > 0)
		    {
		      aTexture.drawRegion(aGraphic, 0, aTextureRegionY, aRegionX + colsNum * aTextureRegionWidth, rowY, restWidth, restHeight);
		    }
		  }
	}
}
