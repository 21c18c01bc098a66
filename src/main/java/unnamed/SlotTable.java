package unnamed;

/**
 * Three slots holding blocks, with per-slot occupancy flags, limits derived
 * from the occupied slots and a weighted balance position.
 */
public final class SlotTable {

    /** Per-slot flag: {@code true} when the slot holds a non-empty block. */
    boolean[] slotFilled;
    /** The three {@link Animator} instances in the slots. */
    public Animator[] slots;
    /** Number of filled slots. */
    public int filledCount = 0;

    /** Speed-weighted mean slot position (fixed-point). */
    int balance;
    /** Midpoint of {@link #leftLimit} and {@link #rightLimit}. */
    int centre;
    /** Sum of the speeds of all slot blocks. */
    int totalWeight = 0;
    int wobble = 245760;
    int baseLoad = 245760;
    public int capacity;
    public int height;
    /** Left limit of the occupied slots (fixed-point), -65536 when none. */
    public int leftLimit;
    /** Right limit of the occupied slots (fixed-point), -65536 when none. */
    public int rightLimit;
    public int sway;
    public int pull;
    public int tilt;

    /**
     * Places a block into the given slot and counts it when its level is not 0.
     *
     * @param block the animator to place
     * @param slot  slot index (0–2)
     */
    public final void placeBlock(Animator block, int slot) {
        // Unlike insertBlock, this counts only blocks with a non-zero level and leaves the balance
        // stale until updateBalance runs.
        slots[slot] = block;
        if (slots[slot].level != 0) {
            filledCount++;
        }
    }

    /**
     * Removes the block from the given slot and returns it; the slot is reset to
     * {@code Board.emptyCell}.
     *
     * @param slot slot index to empty
     * @return the block that was in the slot
     */
    public final Animator takeBlock(int slot) {
        Animator block = slots[slot];
        slots[slot] = Board.emptyCell;
        filledCount--;
        updateBalance();
        return block;
    }

    /**
     * Inserts a block into the given slot and updates state.
     *
     * @param slot  slot index
     * @param block the animator to insert
     */
    public final void insertBlock(int slot, Animator block) {
        slots[slot] = block;
        filledCount++;
        updateBalance();
    }

    /**
     * Recalculates {@link #slotFilled}, {@link #balance}, {@link #leftLimit},
     * {@link #rightLimit}, {@link #centre} and {@link #totalWeight} from the
     * current slot contents.
     */
    public final void updateBalance() {
        // All three slots must be non-null; takeBlock leaves Board.emptyCell in an emptied slot.
        boolean second, third, first = !slots[0].isZero();
        second = !slots[1].isZero();
        third = !slots[2].isZero();
        slotFilled[0] = first;
        slotFilled[1] = second;
        slotFilled[2] = third;
        int n = 0;
        if (filledCount == 0) {
            n = 0;
        } else {
            int i = 0;
            int idx = 0;
            // With 65536 as 1.0, slot positions start at mul(2.5, 0.5) and step by 2.5.
            int nominal = FixedMath.mul(163840, 32768);
            for (int k = 0; k < 3; k++) {
                i += FixedMath.mul(nominal, slots[k].speed);
                nominal += 163840;
                idx += slots[k].speed;
            }
            // With no filled slots or a zero speed sum, balance is 0 instead of a division by
            // zero.
            n = idx == 0 ? 0 : FixedMath.div(i, idx);
        }
        balance = n;
        leftLimit = rightLimit = -65536;
        centre = 0;
        // Slot 1 sets both limits, then slot 0 takes the left and slot 2 the right. Slot 0 alone
        // gives 6553..157287; slots 0 and 2 give 6553..484967.
        if (second) {
            leftLimit = 170393;
            rightLimit = 321127;
        }
        if (first) {
            leftLimit = 6553;
            if (!second) {
                rightLimit = 157287;
            }
        }
        if (third) {
            rightLimit = 484967;
            if (leftLimit < 0) {
                leftLimit = 334233;
            }
        }
        
        // Parsed as (left + right) >> 1, so 6553 + 157287 = 163840 gives 81920. With no slot
        // filled the result is -65536.
        centre = leftLimit + rightLimit >> 1;
        {
            int sp = 0;
            // Counts every slot's speed, including empty slots.
            for (int k = 0; k < 3; k++) {
                sp += slots[k].speed;
            }
            totalWeight = sp;
        }
    }
}
