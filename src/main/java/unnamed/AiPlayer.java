/*
 * Computer opponent that picks a board position with its timing and variant, then scores the
 * result. pickMove gathers candidate (row, column) pairs from game.board through fillMoves and
 * draws them at random without repeats. It may reject a draw with a per-cell probability taken
 * from chanceTable. tryMove and setPhase run a code through evaluate, which yields 3 or 7 and
 * counts failures. addScore banks points and places a floating label, and tick animates that label
 * before switching to resultState; every board access goes through the static game field, which
 * must be set before any call.
 */
package unnamed;

public final class AiPlayer {

    int phase = 0;
    int score;
    int pointsGained;
    int curX;
    int curY;
    boolean active;
    int speed;
    int moveDelay;
    int rotation;
    int queuedAction;
    int phaseArg;
    int lineCount;
    int dropCount;
    int limitA;
    /**
     * Percent thresholds indexed by a cell's counter minus one; setSlot writes it 1-based, so slot
     * 1 matches counter 1.
     */
    int[] chanceTable;
    int spawnVariant;
    boolean wasLocked;
    int rank;
    public boolean overflow;
    int failCount;
    /**
     * Two parallel rows: [0] holds board rows and [1] columns, each needing room for (depth - 2) *
     * 3 entries, the most fillMoves can add.
     */
    int[][] candidates;
    int candidateCount;
    int movesMade;
    boolean finished;
    int blinkTimer;
    int blinkCount;
    public int resultState;
    public int labelX;
    public int labelY;
    public boolean paused;
    static GameScreen4 game;
    int maxMoves;
    boolean firstMove = true;
    public boolean waiting;

    // ---- Move handling ----

    private void fillMoves(boolean overwrite) {
        // The count is reset so each call rebuilds the list; rows stop two short of the board
        // depth and only columns 0 to 2 are tried.
        candidateCount = 0;
        int rows = game.board.depth - 2;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 3; col++) {
                if (game.board.canSlide(row, col, overwrite)) {
                    candidates[0][candidateCount] = row;
                    candidates[1][candidateCount] = col;
                    candidateCount++;
                }
            }
        }
    }

    public final int pickMove(boolean refresh) {
        firstMove = GameScreen.showIntro;
        if (refresh) {
            finished = false;
            movesMade = 0;
            // Candidates are first gathered with overwrite off; only when none qualify is the scan
            // repeated with it on.
            fillMoves(false);
            wasLocked = false;
            if (candidateCount == 0) {
                fillMoves(true);
            }
        }

        if (candidateCount > 0) {
            int pick = GameCanvas2.randomInt(candidateCount);
            curX = candidates[0][pick];
            curY = candidates[1][pick];
            // Swap-remove: the chosen entry is overwritten by the last one and the count shrinks,
            // so each candidate is drawn at most once until the next refresh.
            candidates[0][pick] = candidates[0][candidateCount - 1];
            candidates[1][pick] = candidates[1][candidateCount - 1];
            candidateCount--;

            Animator first = game.board.lines[curX].slots[curY];
            int counter = first.counter;
            boolean skip = false;
            // A counter of zero never rejects; otherwise counter c rejects when rollChance(c - 1)
            // succeeds.
            if (counter != 0) {
                skip = rollChance(counter - 1);
            }

            // Redraws while the last pick was rejected; if the list runs out, the rejected cell is
            // kept anyway. Without a refresh and with an empty list, curX and curY keep the
            // previous move.
            while (skip && candidateCount > 0) {
                int pick2 = GameCanvas2.randomInt(candidateCount);
                curX = candidates[0][pick2];
                curY = candidates[1][pick2];
                candidates[0][pick2] = candidates[0][candidateCount - 1];
                candidates[1][pick2] = candidates[1][candidateCount - 1];
                candidateCount--;

                Animator second = game.board.lines[curX].slots[curY];
                int counter2 = second.counter;
                skip = false;
                if (counter2 != 0) {
                    skip = rollChance(counter2 - 1);
                }
            }
        }

        // Delay shrinks with distance from game.row: the same row gives 2 + 3 * 54 / 54 = 5,
        // distance 18 gives 2 + 108 / 54 = 4, distance 54 gives 2.
        moveDelay = 2 + 3 * (54 - Math.abs(curX - game.row)) / 54;
        speed = moveDelay;
        // Column 1 always gets rotation 0; rotation 1 always gets variant 3, while rotation 0
        // picks variant 1 or 2 evenly.
        rotation = curY != 1 ? GameCanvas2.randomInt(2) : 0;
        paused = false;
        if (rotation == 0) {
            spawnVariant = 1;
            if (GameCanvas2.randomInt(2) == 0) {
                spawnVariant = 2;
            }
        } else {
            spawnVariant = 3;
        }

        // Once movesMade reaches maxMoves the player enters phase 8 and is marked finished instead
        // of phase 0.
        if (movesMade >= maxMoves) {
            setPhase(8);
            finished = true;
        } else {
            setPhase(0);
        }
        // row in the low byte, column above it
        return curX | curY << 8;
    }

    final boolean tryMove(int dir, int rank) {
        // Only an outcome of 3 counts as success; a 7 leaves the phase untouched.
        if (evaluate(game.board.evaluateMove(rotation, curX, curY, dir), rank) == 3) {
            setPhase(0);
            return true;
        }
        return false;
    }

    /**
     * Picks a direction toward game.row on a ring of depth rows, taking the shorter way. With
     * depth 10, row 2 and curX 8 it first picks 15, but 6 > 10 - 8 + 2 = 4 flips it to 16. Equal
     * rows give NONE.
     */
    final int sideToward() {
        int dir = NONE;
        int row = game.row;
        if (row < curX) {
            dir = 15;
            if (curX - row > game.board.depth - curX + row) {
                dir = 16;
            }
        } else if (row > curX) {
            dir = 16;
            if (row - curX > game.board.depth - row + curX) {
                dir = 15;
            }
        }
        return dir;
    }

    private static final int NONE = -1;

    private boolean rollChance(int chance) {
        // Succeeds when a draw from randomInt(100) falls below the table entry, so larger entries
        // succeed more often.
        if (GameCanvas2.randomInt(100) < chanceTable[chance]) {
            return true;
        }
        return false;
    }

    /**
     * Yields 3 outright when no candidates remain. While failCount is below limitA, codes under 27
     * yield 3 and higher codes 7. After that, high codes yield 3 and set overflow when arg is
     * below lineCount, and low codes yield 3 when arg exceeds dropCount. Each low-code 3 raises
     * failCount, moving later calls out of the first regime.
     */
    private int evaluate(int code, int arg) {
        if (candidateCount <= 0) {
            failCount++;
            return 3;
        }
        int isHigh = code >= 27 ? 1 : 0;
        int outcome = 7;
        overflow = false;

        if (limitA > failCount) {
            if (isHigh == 0) {
                outcome = 3;
                failCount++;
            }
            return outcome;
        }

        if (isHigh != 0) {
            if (arg < lineCount) {
                overflow = true;
                outcome = 3;
            }
            return outcome;
        }

        if (arg > dropCount) {
            outcome = 3;
            failCount++;
        }
        return outcome;
    }

    /**
     * Does nothing while inactive. Phase 2 also clears queuedAction. Phase 1 is resolved at once
     * into 3 or 7 by evaluating game.target against a roll of randomInt(100), so the recursion is
     * one level deep.
     */
    public final void setPhase(int phase) {
        if (active) {
            phaseArg = phase;
            if (phase == 2) {
                queuedAction = -1;
                return;
            }
            if (phase == 1) {
                int roll = GameCanvas2.randomInt(100);
                setPhase(evaluate(game.target, roll));
            }
        }
    }

    public final void addScore(int index, int mode, boolean bonus) {
        Board board = game.board;
        int numer = 1;
        int denom = 1;
        int state;
        // Board state scales points by numer / denom: state 1 halves them, state 2 doubles them,
        // and any other state leaves them; multiplying before dividing keeps 50 / 100 exact.
        if ((state = board.currentState) == 1) {
            numer = 50;
            denom = 100;
        } else if (state == 2) {
            numer = 200;
            denom = 100;
        }

        if (!bonus) {
            int mult = 1;
            if (mode != 1) {
                int kind;
                if ((kind = board.lines[index].filledCount) == 1) {
                    mult = 3;
                } else if (kind == 2) {
                    mult = 2;
                }
            }
            // mult is 1 for mode 1 and otherwise 3 or 2 for a line with one or two filled cells.
            // Example: state 2, mult 3, index 4, movedCount 0 gives 200 * 3 * 200 / 100 + 5 * 5 =
            // 1225.
            pointsGained = numer * mult * 200 / denom + (index + 1) * 5 + game.board.movedCount * 200;
            score += pointsGained;
            resultState = 8;
            if (GameScreen.showIntro) {
                resultState = 15;
            }
        } else {
            int last = board.depth - 1;
            // A full last line counts one extra row: depth 6 in state 0 gives 20 * 7 = 140, or 120
            // when not full. currentState is reset, so the multiplier applies once.
            pointsGained = numer * 20 * (board.lines[last].filledCount == 3 ? last + 2 : last + 1) / denom;
            score += pointsGained;
            resultState = 9;
            board.currentState = 0;
        }

        Animator cursor = board.currentCell;
        labelX = cursor.posX;
        char[] digits = Integer.toString(pointsGained).toCharArray();
        int half = game.getRenderer().getTextWidth(digits, digits.length) >> 1;
        // Shifting right by half the text width keeps labelX - half at or above zero.
        labelX = labelX < half ? labelX + half : labelX;
        labelY = cursor.posY;
        blinkTimer = 12;
        blinkCount = 3;
        game.goToScreen(17);
    }

    /**
     * Each call lowers blinkTimer. From 12, the label rises 4 on every fourth call, 12 in all, and
     * on the 13th call either clears waiting or switches to resultState.
     */
    public final void tick(boolean releaseWait) {
        blinkTimer--;
        if (blinkTimer < 0) {
            if (releaseWait) {
                waiting = false;
                return;
            } else {
                game.goToScreen(resultState);
            }
        } else {
            blinkCount--;
            if (blinkCount < 0) {
                blinkCount = 3;
                labelY -= 4;
            }
        }
    }

    public final void setSlot(int slot, int value) {
        chanceTable[slot - 1] = value;
    }
}
