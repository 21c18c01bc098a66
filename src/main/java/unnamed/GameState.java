package unnamed;

public final class GameState extends FixedArray {

    public GameState() {
        super(8);
        int[] arr = new int[10];
        this.items[0] = arr;
    }

    public final char[][] getLabels(){
        return (char[][])(char[][])this.items[6];
    }

    public final void setSlotA(Object items, int index) {
        int[] idx = (int[])(int[])this.items[0];
        idx[3] = index;
        this.items[4] = items;
    }

    public final void setSlotB(Object items, int index) {
        int[] idx = (int[])(int[])this.items[0];
        idx[4] = index;
        this.items[5] = items;
    }

    public final int indexOf(Object items) {
        int[] idx = (int[])(int[])this.items[0];
        Object array0 = this.items[4];
        Object array1 = this.items[5];
        int n = -1;
        if (array0 == items) {
            n = idx[3];
        } else if (array1 == items) {
            n = idx[4];
        }
        return n;
    }

    public final void setValueA(int n) {
        ((int[])(int[])this.items[0])[5] = n;
    }

    public final void setValueB(int n) {
        ((int[])(int[])this.items[0])[6] = n;
    }

    public final void setMode(int n) {
        ((int[])(int[])this.items[0])[1] = n;
    }

    public final int getMode() {
        int[] idx  = ((int[])(int[])this.items[0]);
        int n = 0;
        n = idx[1];
        return n;
    }

    public final int getIndex() {
        int[] idx = (int[])(int[])this.items[0];
        return idx[2];
    }

    public final void setIndex(int index) {
        int[] idx;
        (idx = (int[])(int[])this.items[0])[2] = index;
        if (idx[1] != -3) {
            idx[7] = this.sumBefore(idx[2]);
        }
    }

    public final int getCurrentValue() {
        int[] bidx = (int[])(int[])this.items[2];
        return bidx[getIndex()];
    }

    public final char[][][] getGroups() {
        char[][][] n = (char[][][])(char[][][])this.items[1];
        return n;
    }

    public final int getTotal() {
        char[][][] n = this.getGroups();
        return this.sumBefore(n.length);
    }

    final int sumBefore(int m) {
        char[][][] n = this.getGroups();
        int n2 = 0;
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
        ((int[])(int[])this.items[0])[2] = 0;
        ((int[])(int[])this.items[0])[7] = 0;
    }
}
