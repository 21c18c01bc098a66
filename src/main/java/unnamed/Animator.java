/*
 * Holds one animated item's fixed-point state: reset sets level to 1.5 and clears the counter,
 * setFrame picks a speed from ConfigTables.masks and scales it, and setPosition stores
 * coordinates.
 */
package unnamed;

public final class Animator {
   public int level;
   public int speed;
   public int elapsed = 0;
   public int posX;
   public int posY;
   public int startX;
   public int startY;
   public int lastValue;
   public int counter;
   public int phase = 0;

   public final void reset() {
      this.level = 98304;
      this.counter = 0;
   }

   public final void setFrame(int index, boolean doubled, boolean boosted) {
      this.speed = ConfigTables.masks[index];
      if (doubled) {
         // 131072 is 2.0 in 16.16, so the speed doubles; the 98304 below is 1.5.
         this.speed = FixedMath.mul(this.speed, 131072);
      }

      if (boosted) {
         this.speed = FixedMath.mul(this.speed, 98304);
      }

   }

   public final boolean isZero() {
      return this.level == 0;
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }
}
