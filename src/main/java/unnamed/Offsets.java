/*
 * Holds static offset tables: two 16-entry x and y lists, two 6-entry frame lists, and a constant
 * computed once through FixedMath.mul.
 */
package unnamed;

public final class Offsets extends ConfigTables {

    public static int[] xOffsets = {25, 16, 9, 4, 2, 0, 1, 1, 0, -1, -2, 1, 5, 12, 20, 27};
    public static int[] yOffsets = {9, 7, 7, 9, 11, 12, 16, 17, 16, 15, 12, 10, 8, 7, 7, 9};
    public final static int scaledShift = FixedMath.mul(1459000, 3);
    public static int[] frameXOffsets = {-95, 1, -47, -28, -27, -23};
    public static int[] frameYOffsets = {5, 8, -14, -17, -58, -53};
    
}
