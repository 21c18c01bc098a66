package unnamed;

// 固定的整數表
public final class IndexTable {
    public static final int[] offsets = { 3, 4, 5 };


}
