/*
 * Builds menu screens as GameState objects and drives them frame by frame from key input. Building
 * runs initScreen, then any number of addLine or addWrappedLines calls, then finishLayout.
 * initScreen creates a pending state, the add methods queue pairs of wrapped text and an int[]
 * holding the item value and next state, and finishLayout turns that queue into parallel arrays
 * and publishes the result as screenState. enterState instead fetches a ready state from the
 * subclass through loadState. updateMenu, called with elapsed milliseconds, handles scroll slots,
 * multi-tap letter entry in mode -5, digit entry in mode -6, item navigation, confirm keys and two
 * periodic callbacks, using input and text fields inherited from Dialog.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen3 extends Dialog {
    public GameState screenState;
    /**
     * Exists only between initScreen and finishLayout; addWrappedLines and finishLayout
     * dereference it, so initScreen must come first.
     */
    private GameState pendingState;
    public int currentState;
    /**
     * Milliseconds since the last onTick and onSlowTick; enterState zeroes both.
     */
    private long tickAccum;
    private long slowAccum;
    /**
     * Flat queue of pairs: a char[][] of wrapped rows followed by an int[] of {item value, next
     * state}.
     */
    private Vector textLines;

    public final void reset() {
        // Drops queued lines and returns the live state to a blank one: mode -1, no body text,
        // both choices absent and both timer periods at -1.
        textLines = null;
        currentState = 0;
        screenState.setMode(-1);
        screenState.items[6] = null;
        screenState.setPrimaryKey(null, -3);
        screenState.setSecondaryKey(null, -3);
        screenState.setTickPeriod(-1);
        screenState.setSlowTickPeriod(-1);
        screenState.reset();
    }

    public final void initScreen(int width, int index, char[] text, int choiceKey, int altKey, Object choice, Object altChoice) {
        // Any earlier pending state is discarded, but textLines is not cleared here, so lines
        // queued before this call still end up in the next layout.
        pendingState = new GameState();
        pendingState.setMode(index);
        // The subclass wraps the body text into rows for the given width with a limit of 240; a
        // null text leaves no body.
        char[][] wrapped = text == null ? null : wrapText(text, null, width, 240);
        pendingState.items[6] = wrapped;

        // -3 means "no choice": the slot gets an empty choice with key -2
        if (choiceKey != -3) {
            pendingState.setPrimaryKey(choice, choiceKey);
        } else {
            pendingState.setPrimaryKey(null, -2);
        }
        if (altKey != -3) {
            pendingState.setSecondaryKey(altChoice, altKey);
        } else {
            pendingState.setSecondaryKey(null, -2);
        }
        pendingState.setTickPeriod(-1);
        pendingState.setSlowTickPeriod(-1);
        // reset runs before items[7] is nulled, so that slot ends up empty whatever reset does
        // with it.
        pendingState.reset();
        pendingState.items[7] = null;
    }

    public final void addLine(int width, int index, char[] text, char[][] extra, int value) {
        // value becomes this item's next state: resolveAction enters it, calls onItemChosen when
        // it is -1, and ignores it when it is -4.
        char[][] wrapped = wrapText(text, extra == null ? null : extra, width, 240);
        if (textLines == null) {
            textLines = new Vector(2);
        }
        textLines.addElement(wrapped);
        textLines.addElement(new int[] {index, value});
    }

    public final void addWrappedLines(int width, int index, char[][] rows, char[][] extra, int value) {
        int state;
        // Acts only when the pending mode is -9, -8 or -7; in any other mode nothing is queued.
        if ((state = pendingState.getMode()) <= -7 && state >= -9) {
            StringBuffer buffer = new StringBuffer();
            // Rows are joined with two spaces, so {"Yes", "No"} becomes "Yes  No", and the joined
            // text is wrapped to test whether everything fits on one line.
            char[] gap = new char[2];
            for (int i3 = 0; i3 < gap.length; i3++) {
                gap[i3] = ' ';
            }
            for (int i3 = 0; i3 < rows.length; i3++) {
                buffer.append(rows[i3]);
                if (i3 != rows.length - 1) {
                    buffer.append(gap);
                }
            }
            char[][] wrapped = wrapText(buffer.toString().toCharArray(), null, width, 240);
            if (textLines == null) {
                textLines = new Vector(2);
            }
            // If the joined text fits one line, or width is 50 or 51, each row keeps only the
            // first wrapped line of its own. Otherwise the joined wrapped text is used and the
            // mode becomes -2. That skips scroll handling in updateMenu and makes any later
            // addWrappedLines call queue nothing.
            if (wrapped.length <= 1 || width == 50 || width == 51) {
                char[][] wrappedRows = new char[rows.length][];
                for (int i3 = 0; i3 < rows.length; i3++) {
                    wrappedRows[i3] = wrapText(rows[i3], null, width, 240)[0];
                }
                textLines.addElement(wrappedRows);
            } else {
                textLines.addElement(wrapped);
                pendingState.setMode(-2);
            }
            // A next state of -1 means choosing this entry calls onItemChosen.
            textLines.addElement(new int[]{index, -1});
            return;
        }
    }

    /**
     * Spreads the queued pairs into items[1] (rows per item), items[2] (item values) and items[3]
     * (next states), one slot per pair. With nothing queued those slots keep what initScreen left.
     * Because pendingState is then cleared, a second call without initScreen publishes and returns
     * null.
     */
    public final GameState finishLayout() {
        if (textLines != null) {
            int count = textLines.size() / 2;
            char[][][] texts = new char[count][0][0];
            pendingState.items[1] = texts;
            int[] choiceValues = new int[count];
            pendingState.items[2] = choiceValues;
            int[] altValues = new int[count];
            for (int i1 = 0; i1 < count; i1++) {
                altValues[i1] = -1;
            }
            pendingState.items[3] = altValues;
            for (int i1 = 0; i1 < textLines.size(); i1 += 2) {
                int[] meta = (int[])textLines.elementAt(i1 + 1);
                int slot = i1 / 2;
                texts[slot] = (char[][])textLines.elementAt(i1);
                choiceValues[slot] = meta[0];
                altValues[slot] = meta[1];
            }
            textLines = null;
        }
        screenState = pendingState;
        pendingState = null;
        return screenState;
    }

    /**
     * Zeroes both timers so the periodic callbacks count from entry, and takes the soft-key labels
     * from items[4] and items[5] of the loaded state.
     */
    public final synchronized void enterState(int state) {
        currentState = state;
        tickAccum = 0L;
        slowAccum = 0L;
        screenState = loadState(state);
        primaryText = screenState.items[4];
        secondaryText = screenState.items[5];
    }

    public final void updateMenu(int elapsed) {
        tickAccum += (long) elapsed;
        slowAccum += (long) elapsed;
        if (screenState.getMode() != -2) {
            if (scrollSlot != -1) {
                // Each scroll slot takes eight shorts: 0 current, 1 step, 2 maximum, 4 limit, 5
                // previous, 6 choosing keys 18/17 over 16/15, 7 enabling the key 14 jump.
                int base = scrollSlot << 3;
                int flagA = scrollSlots[base + 6] == 1 ? 1 : 0;
                short cur = scrollSlots[base];
                short max = scrollSlots[base + 2];
                short prev = scrollSlots[base + 5];
                short limit = scrollSlots[base + 4];
                short step = scrollSlots[base + 1];
                int flagB = scrollSlots[base + 7] == 1 ? 1 : 0;
                if (isPressed(flagA != 0 ? 18 : 16)) {
                    prev = cur;
                    // Single steps stay within 0 to max. Key 14 jumps by step, capped at limit -
                    // 1, and only while cur < limit - step: cur 3, step 5, limit 10 gives 8, and
                    // from 8 it does not jump again.
                    if (cur < max) {
                        cur = (short) Math.min(cur + 1, max);
                    }
                } else if (isPressed(flagA != 0 ? 17 : 15)) {
                    prev = cur;
                    cur = (short) Math.max(cur - 1, 0);
                } else if (flagB != 0 && isPressed(14)) {
                    prev = cur;
                    if (cur < limit - step) {
                        cur = (short) Math.min(cur + step, limit - 1);
                    }
                }
                // prev keeps the value from before this frame's change; both are written back
                // every frame, even when no key was pressed.
                scrollSlots[base + 5] = prev;
                scrollSlots[base] = cur;
            }
        }
        if (screenState.getMode() == -5) {
            // While no tap is pending, the cursor toggles after each 500 ms of accumulated elapsed
            // time.
            if (!tapPending && (blinkDelay -= elapsed) < 0) {
                blinkDelay = 500;
                cursorVisible = !cursorVisible;
                refresh();
            }
            // Key 10 flips capitalisation and, if a tap is in progress, hands its current letter
            // to Dialog's appendChar.
            if (isPressed(10)) {
                capitalize = !capitalize;
                if (tapPending && tapKey != -1) {
                    super.appendChar(keyLetters[tapKey][tapIndex]);
                }
                tapTimer = 1000;
            } else if (!isPressed(15) && !isPressed(16)) {
                if (isPressed(17)) {
                    deleteLast();
                } else {
                    for (int slot = 0; slot < keyLetters.length; slot++) {
                        if (isPressed(slot)) {
                            // Repeated presses of the same multi-letter key cycle through its
                            // letters: for {a, b, c}, successive presses give a, b, c, then a
                            // again as tapIndex wraps.
                            if (tapKey == slot && keyLetters[slot].length > 1) {
                                tapIndex = (tapIndex + 1) % keyLetters[slot].length;
                                super.appendChar(keyLetters[slot][tapIndex]);
                            } else {
                                // A different key starts a new tap and appends its first letter,
                                // upper-cased when capitalize is on, by copying the buffer into
                                // one a character longer; nothing is added once maxLength is
                                // reached.
                                if (buffer.length < maxLength) {
                                    tapKey = slot;
                                    tapIndex = 0;
                                    tapPending = true;
                                    char ch = keyLetters[slot][0];
                                    char[] grown = new char[buffer.length + 1];
                                    System.arraycopy(buffer, 0, grown, 0, buffer.length);
                                    grown[buffer.length] = capitalize ? Character.toUpperCase(ch) : ch;
                                    buffer = grown;
                                    refresh();
                                }
                            }
                            // A multi-letter key gets 1000 ms to be pressed again; a single-letter
                            // key gets 1 ms, so it commits on the next frame with any elapsed
                            // time.
                            tapTimer = keyLetters[slot].length > 1 ? 1000 : 1;
                        }
                    }
                    if (tapTimer > 0) {
                        tapTimer -= elapsed;
                        // Timeout commits the letter: no key is tracked, the cursor is shown and
                        // blinking resumes.
                        if (tapTimer <= 0) {
                            tapTimer = 0;
                            tapKey = -1;
                            blinkDelay = 500;
                            cursorVisible = true;
                            tapIndex = 0;
                            tapPending = false;
                            refresh();
                        }
                    }
                }
            }
        } else if (screenState.getMode() == -6) {
            if (!tapPending && (blinkDelay -= elapsed) < 0) {
                blinkDelay = 500;
                cursorVisible = !cursorVisible;
                refresh();
            }
            if (!isPressed(15) && !isPressed(16)) {
                if (isPressed(17)) {
                    // Key 17 drops the last digit when there is one; otherwise digit keys append
                    // while the buffer is shorter than maxDigits.
                    if (numberBuffer.length != 0) {
                        char[] cs = new char[numberBuffer.length - 1];
                        System.arraycopy(numberBuffer, 0, cs, 0, numberBuffer.length - 1);
                        numberBuffer = cs;
                        refresh();
                    }
                } else {
                    if (numberBuffer.length < maxDigits) {
                        for (int slot = 0; slot < digitKeys.length; slot++) {
                            if (isPressed(slot)) {
                                char ch = digitKeys[slot];
                                char[] grown = new char[numberBuffer.length + 1];
                                System.arraycopy(numberBuffer, 0, grown, 0, numberBuffer.length);
                                grown[numberBuffer.length] = ch;
                                numberBuffer = grown;
                                refresh();
                            }
                        }
                    }
                }
            }
        } else if (screenState.getMode() != -5 && screenState.getMode() != -6 && isPressed(16)) {
            GameState current;
            char[][][] texts = (current = screenState).getGroups();
            int[] fields;
            int frame = (fields = (int[])current.items[0])[2];
            // Key 16 moves to the next group, wrapping to 0, and sets fields[7] to sumBefore of
            // that group. When fields[1] is -3 it instead steps fields[7] by one, capped at
            // getTotal() - 1.
            if (fields[1] != -3) {
                fields[2] = frame + 1 >= texts.length ? 0 : frame + 1;
                fields[7] = current.sumBefore(fields[2]);
            } else {
                fields[7] = Math.min(current.getTotal() - 1, fields[7] + 1);
            }
        } else if (screenState.getMode() != -5 && screenState.getMode() != -6 && isPressed(15)) {
            GameState current;
            char[][][] texts = (current = screenState).getGroups();
            int[] fields;
            int frame = (fields = (int[])current.items[0])[2];
            if (fields[1] != -3) {
                // Key 15 does the same backwards, wrapping to the last group or stopping at 0.
                fields[2] = frame - 1 < 0 ? texts.length - 1 : frame - 1;
                fields[7] = current.sumBefore(fields[2]);
            } else {
                fields[7] = Math.max(0, fields[7] - 1);
            }
        }
        if (isPressed(14)) {
            resolveAction();
        } else if (isPressed(21)) {
            Object primary;
            if ((primary = primaryText) != null) {
                int result;
                // indexOf on the soft-key label decides: -2 runs the selected item's action, -1
                // reports the label through onItemChosenWith, and any other value is entered as a
                // state.
                if ((result = screenState.indexOf(primary)) == -2 && primary != null) {
                    resolveAction();
                } else if (result == -1) {
                    onItemChosenWith(screenState, currentState, primary);
                } else {
                    enterState(result);
                }
            }
        } else if (isPressed(22)) {
            Object secondary;
            if ((secondary = secondaryText) != null) {
                int result;
                if ((result =  screenState.indexOf(secondary)) == -2 && secondary != null) {
                    resolveAction();
                } else if (result == -1) {
                    onItemChosenWith(screenState, currentState, secondary);
                } else {
                    enterState(result);
                }
            }
        }
        int limitA;
        // Fields 5 and 6 of items[0] are the fast and slow timer periods, and -1 disables each.
        // The fast timer resets to zero and drops overshoot, while the slow one subtracts its
        // period and keeps the rest: period 100 with 130 ms elapsed leaves 0 against 30. Each
        // fires at most once per call.
        if ((limitA = ((int[])screenState.items[0])[5]) != -1 && tickAccum >= limitA) {
            onTick(currentState);
            tickAccum = 0L;
        }
        int limitB;
        if ((limitB = ((int[])screenState.items[0])[6]) != -1 && slowAccum >= limitB) {
            slowAccum -= limitB;
            onSlowTick(currentState);
        }
    }

    private void resolveAction() {
        int next;
        // Reads the next state stored in items[3] for the selected index: -1 calls onItemChosen,
        // -4 does nothing, and any other value is entered.
        if ((next = ((int[])screenState.items[3])[screenState.getIndex()]) == -1) {
            onItemChosen(screenState, currentState);
            return;
        }
        if (next != -4) {
            enterState(next);
        }
    }

    /**
     * Subclass hooks: wrapText splits text into rows for a width and limit, loadState supplies
     * ready states for enterState, and the on methods receive chosen items and timer events.
     */
    public abstract char[][] wrapText(char[] text, char[][] extra, int width, int limit);
    public abstract void onItemChosen(GameState state, int index);
    public abstract void onItemChosenWith(GameState state, int index, Object value);
    public abstract void onTick(int state);
    public abstract void onSlowTick(int state);
    public abstract GameState loadState(int state);
    public abstract void paintState(Graphics g, GameState state, int index);
}
