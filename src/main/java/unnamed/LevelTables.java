/*
 * Global static tables for level geometry; loadFrames reads a short-array data block and writes
 * mapWidth, mapHeight, cornerX/Y and partX/Y/W/H, so those arrays must already be allocated large
 * enough.
 */
package unnamed;

public final class LevelTables {
   public static int[] frameStarts;
   public static int[] frameSizes;
   public static int[] spriteX;
   public static int[] spriteY;
   public static int[] spriteW;
   public static int[] spriteH;
   public static int[] tileX;
   public static int[] tileY;
   public static int[] tileW;
   public static int[] tileH;
   public static int[] hitX;
   public static int[] hitY;
   public static int[] hitW;
   public static int[] hitH;
   public static int[] overlayW;
   public static int[] overlayH;
   public static int mapWidth;
   public static int mapHeight;
   public static int[] partX;
   public static int[] partY;
   public static int[] partW;
   public static int[] partH;
   public static int[] cornerX;
   public static int[] cornerY;
   public static int[] edgeX;
   public static int[] edgeY;
   public static int[] handX;
   public static int[] handY;
   public static int[] handW;
   public static int[] handH;
   public static int[][] frameTable;
   public static int[][] animTable;
   public static int[] stateA;
   public static int[] stateB;
   public static int[] stateC;
   public static int[] stateD;

   public static int loadFrames(DataBlock data, int index, int mode) {
      short[] table = data.getData();
      // Each index owns a 7-short header after 3 leading shorts; its slots 5 and 6 give the start
      // and length of its item list.
      int entry = 3 + index * 7;
      short listStart = table[entry + 5];
      short listCount = table[entry + 6];
      // Records of 5 shorts are addressed from the offset DataBlock.lengthOf returns, by record
      // number.
      int base = DataBlock.lengthOf(table);

      for(int item = 0; item < listCount; ++item) {
         // List entries are 4 shorts wide: record number, then x and y; e.g. item 2 with listStart
         // 40 begins at 48.
         int listEntry = listStart + (item << 2);
         int record = base + table[listEntry] * 5;
         short x = table[record + 1];
         short y = table[record + 2];
         short width = table[record + 3];
         short height = table[record + 4];
         short entryX = table[listEntry + 1];
         short entryY = table[listEntry + 2];
         // Index 0 is the map: item 1 sets its size and items 2 to 6 fill corner slots 0 to 4,
         // while item 0 and any beyond 6 are skipped. Other indexes copy each record's rectangle
         // into the part arrays by item number, so those need room for listCount entries.
         if (index == 0) {
            if (item == 1) {
               mapWidth = entryX;
               mapHeight = entryY;
            } else if (item >= 2 && item <= 6) {
               cornerX[item - 2] = entryX;
               cornerY[item - 2] = entryY;
            }
         } else {
            partX[item] = x;
            partY[item] = y;
            partW[item] = width;
            partH[item] = height;
         }
      }

      return 0;
   }
}
