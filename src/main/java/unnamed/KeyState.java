/*
 * Keeps per-key state for 23 slots that key events write and the game loop reads. keyPressed and
 * keyReleased map device codes to slots under lock, setting bit 1 on a press and adding bit 2 on a
 * release. Base.run copies states to prevStates each frame and ages them, adding bit 4 to held
 * keys and clearing released ones. isPressed reports a newly pressed key from either table, and
 * when it reads the current table it adds bit 2 so the press is consumed; initStates must run
 * before any of these.
 */
package unnamed;

public abstract class KeyState extends SoundPlayer {
    Object lock;
    int[] states;
    int[] prevStates;

    public final void initStates() {
        states = new int[23];
        prevStates = new int[23];
        lock = new Object();
    }
    

    public abstract int mapKey(int key);

    /**
     * Bit 0x8000000 in key selects the current table; without it, the previous-frame table is
     * read. Newly pressed means bit 1 is set and bit 4 is clear, so a held key does not repeat.
     */
    public final boolean isPressed(int key) {
        boolean current = (key & 0x8000000) != 0;

        int index = key & 0xF7FFFFFF;
        int[] table = current ? states : prevStates;

        // A current query first checks the same key against prevStates, so a press seen last frame
        // answers true at once.
        if (current && isPressed(index)) {
            return true;
        }

        boolean pressed = (table[index] & 1) != 0 && (table[index] & 4) == 0;

        // fall back to the mapped key, keeping the original flag bit
        if (!pressed && (index = mapKey(index)) != -1) {
            pressed = isPressed(index | key & 0x8000000);
        }

        // Adding bit 2 makes the next frame clear the slot, so each press reaches current queries
        // once; index here may be the mapped key's slot.
        if (current && pressed) {
            synchronized (lock) {
                states[index] |= 2;
            }
        }

        return pressed;
    }

    abstract void handleTextKey(int key);

    public final void keyPressed(int keyCode) {
        handleTextKey(keyCode);
        System.currentTimeMillis();

        // Called after handleTextKey, so typed codes are seen even for keys that have no slot.
        updateState(keyCode, 1);
    }

    public final void keyReleased(int keyCode) {
        updateState(keyCode, 2);
    }

    private void updateState(int keyCode, int flag) {
        int code = keyCode;
        int stateIndex;

        // map device key codes to state slots
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            // Digits take slots 0-9, star takes 10, pound 11, and the listed negative codes slots
            // 14-22; other codes are ignored.
            stateIndex = code - KEY_NUM0;
        }
        else {
            switch (code) {
                case -11:
                    stateIndex = 20;
                    break;

                case -8:
                    stateIndex = 19;
                    break;

                case -7:
                    stateIndex = 22;
                    break;

                case -6:
                    stateIndex = 21;
                    break;

                case -5:
                    stateIndex = 14;
                    break;

                case -4:
                    stateIndex = 18;
                    break;

                case -3:
                    stateIndex = 17;
                    break;

                case -2:
                    stateIndex = 16;
                    break;

                case -1:
                    stateIndex = 15;
                    break;

                case KEY_POUND:
                    stateIndex = 11;
                    break;

                case KEY_STAR:
                    stateIndex = 10;
                    break;

                default:
                    stateIndex = -1;
                    break;
            }
        }

        synchronized (lock) {
            if (stateIndex != -1) {
                // A press overwrites the slot with 1, dropping stale release and held bits. A
                // release only adds bit 2, so a press and release within one frame still shows bit
                // 1.
                if (flag == 1) {
                    states[stateIndex] = flag;
                }
                else {
                    states[stateIndex] |= flag;
                }
            }
        }
    }

    /**
     * Marks every pressed or held slot as released so the next aging clears it; Base.run calls
     * this on pause and reset.
     */
    public final void markReleased() {
        synchronized (lock) {
            for (int i = 0; i < 23; i++) {
                if ((states[i] & 4) != 0 || (states[i] & 1) != 0) {
                    states[i] |= 2;
                }
            }
        }
    }
}
