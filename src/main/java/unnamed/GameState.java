/*
 * Holds a selection state in the eight slots of FixedArray. Slot 0 is an int[10] of settings, slot
 * 1 the groups of text, slot 2 the values per index, slots 4 and 5 two keys, and slot 6 the
 * labels. In the int array, 1 is the mode, 2 the current index, 3 and 4 the key targets, 5 and 6
 * tick periods, and 7 a cached count of entries before the index, which setIndex keeps and reset
 * clears.
 */
package unnamed;

public final class GameState extends FixedArray {

    public GameState() {
        super(8);
        this.items[0] = new int[10];
    }

    public final char[][] getLabels(){
        return (char[][])this.items[6];
    }

    public final void setPrimaryKey(Object key, int target) {
        int[] idx = (int[])this.items[0];
        idx[3] = target;
        this.items[4] = key;
    }

    public final void setSecondaryKey(Object key, int target) {
        int[] idx = (int[])this.items[0];
        idx[4] = target;
        this.items[5] = key;
    }

    /**
     * Keys compare by identity. The primary key wins if both are the same object, and -1 means
     * neither matches.
     */
    public final int indexOf(Object key) {
        int[] idx = (int[])this.items[0];
        int n = -1;
        if (this.items[4] == key) {
            n = idx[3];
        } else if (this.items[5] == key) {
            n = idx[4];
        }
        return n;
    }

    public final void setTickPeriod(int n) {
        ((int[])this.items[0])[5] = n;
    }

    public final void setSlowTickPeriod(int n) {
        ((int[])this.items[0])[6] = n;
    }

    public final void setMode(int n) {
        ((int[])this.items[0])[1] = n;
    }

    public final int getMode() {
        return ((int[])this.items[0])[1];
    }

    public final int getIndex() {
        return ((int[])this.items[0])[2];
    }

    public final void setIndex(int index) {
        int[] idx;
        (idx = (int[])this.items[0])[2] = index;
        // Mode -3 skips the cache, leaving entry 7 at its old value.
        if (idx[1] != -3) {
            idx[7] = this.sumBefore(idx[2]);
        }
    }

    public final int getCurrentValue() {
        return ((int[])this.items[2])[getIndex()];
    }

    public final char[][][] getGroups() {
        return (char[][][])this.items[1];
    }

    public final int getTotal() {
        return this.sumBefore(this.getGroups().length);
    }

    final int sumBefore(int m) {
        char[][][] n = this.getGroups();
        int n2 = 0;
        // Modes -7 to -9 count each group as one entry; other modes sum group lengths. Example:
        // lengths {2, 3, 1} with m = 2 give 5.
        if (this.getMode() <= -7 && this.getMode() >= -9) {
            n2 = m;
        } else {
            for (int i = 0; i < m; ++i) {
                n2 += n[i].length;
            }
        }
        return n2;
    }

    final void reset() {
        ((int[])this.items[0])[2] = 0;
        ((int[])this.items[0])[7] = 0;
    }
}
