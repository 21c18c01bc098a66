/*
 * Plays a scripted sequence from ConfigTables.comboSteps against a GameScreen4. setActive(true)
 * places a panel near the bottom of the screen and takes the first step, and each update call
 * takes one more. Each step code either selects a numbered part graphic, calls screen.open with a
 * running counter, records a start time, or drives the screen with simulated key presses until a
 * board condition holds. The sequence ends by restoring the screen's status display, and paint
 * draws the panel plus, for number steps, the part graphic and the number.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ComboSequencer {
    GameScreen4 screen;

    private int drawY;
    private int drawX;
    long startTime;

    public ComboSequencer(GameScreen4 screen) {
        this.screen = screen;
        active = false;
        special = false;
    }

    private int spriteIdx;
    private int sum;
    public boolean active;
    private int stepIndex;
    private int index;
    public int code;
    public int displayCode;
    public boolean special;
    public boolean wide;
    public int shownCount;

    public final void setActive(boolean active) {
        this.active = active;

        wide = false;
        stepIndex = -1;
        index = -1;

        if (this.active) {
            ImageRef panel = GameScreen2.navigatorImage;

            // The panel starts at x 120 and y 320 minus half of screen.maxBoxHeight. If a panel
            // image exists, it is shifted left by half its width and down by half its height.
            drawX = 120;
            drawY = 320 - (screen.maxBoxHeight >> 1);

            if (panel != null) {
                drawX -= panel.image.getWidth() >> 1;
                drawY += panel.image.getHeight() >> 1;
            }

            advance();
        }
    }

    public final void update() {
        if (active) advance();
    }

    public final void advance() {
        index++;

        // Past the last step the sequence stops itself, shows the status again and resets
        // Board.totalMoves.
        if (index == ConfigTables.comboSteps.length) {
            active = false;
            screen.showStatusFlag = true;
            Board.totalMoves = 0;
            screen.updateStatus();
            return;
        }

        sum = 0;
        code = ConfigTables.comboSteps[index];
        displayCode = code;
        special = false;

        // The number cases fall through, each adding to sum. Traced: 15 gives sum 2 and sprite 0;
        // 17 gives 4 and sprite 1; 14 gives 5, forced to sprite 4; 18 gives 6 and sprite 2; 16
        // gives 8 and sprite 3. 21 also gives 8 and sprite 3 but marks special, and paint skips
        // its graphic and number.
        switch (code) {
            case 21:
                special = true;

            case 16:
                sum += 2;

            case 18:
                sum++;

            case 14:
                sum++;

            case 17:
                sum += 2;

            case 15:
                sum += 2;

                displayCode = 32;
                spriteIdx = (sum >> 1) - 1;

                if (sum == 5) spriteIdx = 4;

                // wide shifts the sprite back two entries; setActive clears it.
                if (wide) spriteIdx -= 2;

                break;

            // Counts calls to screen.open. Counts 6 and 8 are skipped by moving on to 7 or 9 and
            // jumping index two entries ahead, taking that entry's code.
            case 30:
                stepIndex++;

                if (stepIndex == 6 || stepIndex == 8) {
                    stepIndex++;

                    index += 2;
                    code = ConfigTables.comboSteps[index];
                }

                screen.open(stepIndex);

                break;

            case 31:
                startTime = System.currentTimeMillis();
                break;

            // Presses key 16 until the screen can move and the board can slide at screen.row and
            // screen.column. It then takes the next step at once instead of waiting for update.
            case 34:
                while (!screen.canMove() || !screen.board.canSlide(screen.row, screen.column, false)) screen.processKey(16);
                advance();
                break;

            case 35:
                while (screen.canMove() || !screen.board.canTakeBlock(screen.row, screen.column) || !screen.board.canSlide(screen.row, screen.column, false)) screen.processKey(16);
                screen.processKey(14);
                advance();
                break;
        }

    }

    public final void paint(Graphics g) {
        ImageRef panel = GameScreen2.navigatorImage;
        ImageRef parts = GameScreen2.arrowsImage;

        // The panel is drawn only while screen.visible is false and playState is not 18.
        if (!screen.visible && screen.playState != 18) {
            if (panel != null) {
                panel.drawImage(g, drawX, drawY, 0);
            }

            if (displayCode == 32 && code != 21) {
                // The part graphic is hidden once shownCount reaches 4; the number is still drawn.
                if (parts != null && shownCount < 4) {
                    parts.drawRegion(g, LevelTables.partX[spriteIdx],
                                 LevelTables.partY[spriteIdx],
                                 drawX + LevelTables.cornerX[spriteIdx],
                                 drawY + LevelTables.cornerY[spriteIdx],
                                 LevelTables.partW[spriteIdx], LevelTables.partH[spriteIdx]);
                }

                char[] v = Integer.toString(sum).toCharArray();

                g.setColor(0xFFFFFF);

                GraphFont font;
                (font = screen.getRenderer()).drawText(g, v, v.length, drawX + LevelTables.mapWidth, drawY+ LevelTables.mapHeight - (font.getLineHeight() >> 1), 17);
            }
        }
    }
}
