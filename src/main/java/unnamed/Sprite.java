/*
 * Keeps per-slot rotation state for projecting 3D points to the screen: rotate advances
 * angles[index] and caches its sine and cosine, update advances every offsetX tilt angle likewise,
 * and transformPoint applies both rotations, pushes the point away by initialSpeed and projects it
 * with pivot. init writes slots 0 to 2, so each array needs at least three entries, and view must
 * be set before transformPoint.
 */
package unnamed;

public final class Sprite {
   public int scale;
   int[] offsetX;
   int[] angles;
   int[] savedAngles;
   int[] sinValues;
   int[] cosValues;
   int[] sinCache;
   int[] cosCache;
   int[] counters;
   private int initialSpeed;
   private int pivot;
   private int depth;
   private int scaleFactor;
   public int frameCount;
   GameScreen4 view;

   public final void init(int first, int second, int depth, int scaleFactor, int startAngle, int last) {
      // Both are whole numbers: 1875 is added to z in transformPoint and 2368 is the projection
      // distance.
      this.initialSpeed = 1875;
      this.pivot = 2368;
      this.depth = depth;
      this.scaleFactor = scaleFactor;
      this.frameCount = 16;

      for(int index = 0; index < 3; ++index) {
         this.counters[index] = 0;
         this.offsetX[index] = 0;
         // degrees to radians
         this.angles[index] = FixedMath.mul(startAngle, FixedMath.div(205887, 180 << 16));
      }

   }

   public final void copyFrame(int index) {
      // Slot 2 mirrors the chosen slot's angle and both sine and cosine pairs; its counter is left
      // as it is.
      this.angles[2] = this.angles[index];
      this.sinValues[2] = this.sinValues[index];
      this.sinCache[2] = this.sinCache[index];
      this.cosValues[2] = this.cosValues[index];
      this.cosCache[2] = this.cosCache[index];
   }

   public final void rotate(int index, int steps) {
      int delta = steps << 16;
      int degreeToRadian = FixedMath.div(205887, 180 << 16);
      // steps times scaleFactor degrees, turned to radians; e.g. 2 steps with scaleFactor 11.25
      // (737280) give 22.5 * 1143 = 25717.
      int angle = FixedMath.mul(FixedMath.mul(delta, this.scaleFactor), degreeToRadian);
      // mod keeps the angle in [0, 2pi) even for negative steps.
      angle = FixedMath.mod(this.angles[index] + angle, 411774);
      this.angles[index] = angle;
      this.sinCache[index] = FixedMath.sin(angle);
      // Adding pi/2 turns sine into cosine.
      this.cosCache[index] = FixedMath.sin(angle + 102943);
      int counter = this.counters[index] + steps;
      // Adding frameCount before % keeps the counter non-negative when stepping back, e.g. 0 - 1
      // with 16 frames gives 15, as long as steps is not below -frameCount.
      this.counters[index] = (counter + this.frameCount) % this.frameCount;
   }

   public final void saveAngles() {
      for(int index = 0; index < 3; ++index) {
         this.savedAngles[index] = this.angles[index];
      }

   }

   public final void update(int tick) {
      int count = this.offsetX.length;

      for(int index = 0; index < count; ++index) {
         // Each call adds depth degrees, as radians, to every offsetX angle and wraps it into [0,
         // 2pi); the tick argument does not affect the step.
         int step = FixedMath.mod(this.offsetX[index] + FixedMath.mul(FixedMath.mul(1 << 16, this.depth), FixedMath.div(205887, 180 << 16)), FixedMath.mul(205887, 2 << 16));
         this.offsetX[index] = step;
         this.sinValues[index] = FixedMath.sin(this.offsetX[index]);
         this.cosValues[index] = FixedMath.sin(this.offsetX[index] + 102943);
      }

   }

   public final void updateAll(int steps) {
      int count = this.angles.length;

      for(int index = 0; index < count; ++index) {
         this.rotate(index, steps);
      }

   }

   // Rotates the point around two axes, moves it away from the viewer and projects it onto the screen.
   public final void transformPoint(int index, Vec3 source, Vec3 target) {
      // Copying source first lets target be the same object as source.
      target.set(source.x, source.y, source.z);
      // First rotation is about the vertical axis by angles[index], changing x and z.
      int rotatedX = FixedMath.mul(target.x, this.cosCache[index]) - FixedMath.mul(target.z, this.sinCache[index]);
      int rotatedZ = FixedMath.mul(target.x, this.sinCache[index]) + FixedMath.mul(target.z, this.cosCache[index]);
      target.x = rotatedX;
      target.z = rotatedZ;
      int cos = this.cosValues[index];
      int sin = this.sinValues[index];
      // Second rotation tilts about the horizontal axis by the offsetX angle, changing y and z.
      int rotatedY = FixedMath.mul(target.y, cos) - FixedMath.mul(target.z, sin);
      rotatedZ = FixedMath.mul(target.y, sin) + FixedMath.mul(target.z, cos);
      target.y = rotatedY;
      target.z = rotatedZ;
      target.z += this.initialSpeed << 16;
      // Perspective divide: x and y are scaled by pivot / z, so z must stay away from zero after
      // the push or the division fails or explodes.
      int projectedX = FixedMath.mul(target.x, FixedMath.div(this.pivot << 16, target.z));
      int halfWidth = this.view.board.game.getWidth() >> 1;
      int screenX = projectedX + (halfWidth << 16);
      int screenY = FixedMath.mul(target.y, FixedMath.div(this.pivot << 16, target.z)) + (this.view.board.extraCount << 16);
      // The screen position is rounded to whole 16.16 values and z is cleared.
      target.set(wrap(screenX), wrap(screenY), 0);
   }

   static int wrap(int value) {
      int fraction;
      // For non-negative values this rounds to the nearest whole number, e.g. 2.75 becomes 3.0 and
      // 2.25 becomes 2.0.
      if ((fraction = FixedMath.mod(value, 65536)) < 32768) {
         if (value < 0) {
            value += fraction;
         } else {
            value -= fraction;
         }
      } else if (value < 0) {
         value = value + fraction - 65536;
      } else {
         value = value + 65536 - fraction;
      }

      return value;
   }

   // Rotates the point around the center in steps of pi/16.
   public final void rotatePoint(Vec3 center, Vec3 point, int steps) {
      int centerX = center.x;
      int centerY = center.y;
      int centerZ = center.z;
      point.translate(-centerX, -centerY, -centerZ);
      // 8 steps make a quarter turn; only x and z change, around the vertical axis through center.
      int angle = FixedMath.mul(steps << 16, 12867);
      int cos = FixedMath.sin(angle + 102943);
      int sin = FixedMath.sin(angle);
      int rotatedX = FixedMath.mul(point.x, cos) - FixedMath.mul(point.z, sin);
      int rotatedZ = FixedMath.mul(point.x, sin) + FixedMath.mul(point.z, cos);
      point.x = rotatedX;
      point.z = rotatedZ;
      point.translate(centerX, centerY, centerZ);
   }

   public final void setScale(int value) {
      this.scale = value;
      // rotate(2, ...) later moves this counter but leaves scale unchanged.
      this.counters[2] = value;
   }

   public final boolean isAbove(int index) {
      // True once the angle is past pi, in the second half-turn.
      return this.angles[index] > 205887;
   }
}
