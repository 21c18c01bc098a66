/*
 * Fixed tables of limits, delays, colours and per-index parameters, held as static arrays that
 * other classes read directly; the class has no behaviour.
 */
package unnamed;

public class ConfigTables {
    /**
     * Public and non-final, so any class can replace this default name or change its letters.
     */
    public static char[] defaultPlayerName = new char[]{'u','s','e','r'};
    /**
     * The final arrays only fix the reference; their entries can still be changed in place. Many
     * tables here have three entries, while widths has two.
     */
    public static final boolean[] flags = {true, false, false};
    public static final int[] limits  = {50, 12, 3};
    public static final int[] offsets = {25,  6, 0};
    public static int[] turnLimits =  {8,4,4,0,5};
    public static int[] masks =    {0x1416C8, 0x162141, 0x40132C};
    public static int[] thresholds = {0xD999, 0xB333, 0x10A36};
    public static int[] scales =   {0x10000, 0, 0x20000, 0x10000, 0x20000, 0x20000, 0x10000, 0x10000};
    public static int[] modes =    {17, 18, 16};
    public static int[][] offsetTable = {{-25,25,0,0,-25,25},{-46,-46,-46,-46,0,0}};
    /**
     * delays and altDelays have sixteen entries each and differ only in the first entry and the
     * last two.
     */
    public static int[] delays = {10,9,4,4,6,6,6,6,7,7,7,5,5,5,8,8};
    public static int[] altDelays = {9,9,4,4,6,6,6,6,7,7,7,5,5,5,11,12};
    public static int[] deltas = {-2,-1,0,1,2};
    /**
     * Entries of -1 mark positions with no mapping; the others hold values from 0 to 6.
     */
    public static byte[] codeMap = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 2, -1, -1, 3, -1, 1, -1,
            -1, 0, 0, 0, 0, 4, 6, 5, -1, -1};
    public static final int[] palette = {0x6EC2CF, 0x084C58, 0xA39FAF};
    public static int[] highlights = {0x765540, 0xFFFFFF, 0x89804F};
    public static int[][] themes = {{0x54331E, 0x92715C, 0x75543F, 0x54331E, 0x7C5B46},{0xD3EFF6, 0x82D3E7, 0xBBE6F1, 0xD3EFF6, 0xE8F7FB},{0x7C7342, 0xA69D6C, 0x89804F, 0x89804F, 0xC1B783}};
    public static final int[] accents = {0x92715C,0xBEF2FB,0x6D6433};
    public static final int[] comboSteps = {30,31,30,18,18,33,30,21,33,30,31,30,14,30,16,30,31,30,15,31,30,21,30,14,33,31,34,14,30,18,17,30,14,31,35,30,15,30,16,30};
    public static final int[] rowSpan = {2,3,8};
    public static final int[] colSpan = {2,2,5};
    public static final int[] dirs = {1,1,-1};
    public static final int[] steps = {4,4,2};
    public static final int[] widths = {8,3};
    public static final int[] heights = {4,4,0};
    public static final int[] depths = {4,4,3};
    public static final int[] caps = {5,15,30};
}
