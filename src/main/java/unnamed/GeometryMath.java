/*
 * Fixed-point formulas that turn whole-number counts and sizes into scaled 16.16 values;
 * fillSpread combines the first two into a three-slot result, and shadeIndex maps a value against
 * a limit to a whole-number level.
 */
package unnamed;

public abstract class GeometryMath {
   static int scaledProduct(int first, int second, int divisor) {
      // Returns divisor / (first * second * 6.25), 163840 being 2.5; first and second are whole
      // numbers, not 16.16.
      return FixedMath.div(divisor, FixedMath.mul(first * second << 16, FixedMath.mul(163840, 163840)));
   }

   static int combineOffset(int value, int count, int size, int factor) {
      int scaled = FixedMath.mul(factor, value);
      int span = FixedMath.mul(count << 16, 163840);
      // Returns factor * value / ((count * 2.5)^2 * size * 2.5 / 6), 393216 being 6.0.
      return FixedMath.div(scaled, FixedMath.div(FixedMath.mul(FixedMath.mul(span, span), FixedMath.mul(size << 16, 163840)), 393216));
   }

   static void fillSpread(int size, int mode, int start, int factor, int end, int[] result) {
      int base = scaledProduct(mode, size, factor);
      int scale = FixedMath.mul(163840, FixedMath.mul(size << 16, 163840));
      // Mode 1 fills only the middle slot; other modes place the outer slots symmetrically around
      // base, and mode 2 also zeroes the middle.
      if (mode == 1) {
         result[2] = 0;
         result[0] = 0;
         result[1] = FixedMath.mul(base, scale);
      } else {
         // With count 3 the offset is two thirds of combineOffset applied to the difference start
         // - end.
         int offset = 2 * FixedMath.div(combineOffset(start - end, 3, size, factor), 3 << 16);
         result[0] = FixedMath.mul(base - offset, scale);
         result[2] = FixedMath.mul(base + offset, scale);
         if (mode == 2) {
            result[1] = 0;
         } else {
            result[1] = FixedMath.mul(base, scale);
         }
      }
   }

   static int shadeIndex(int first, int second, int count, int offset, int factor) {
      int limit = FixedMath.mul(first, FixedMath.mul(count - offset - 1 << 16, 98304));
      int value = FixedMath.mul(second, factor);
      int lower = FixedMath.div(limit, 4 << 16);
      if (value < limit) {
         // At or under a quarter of the limit the level is 36; above that, 36 minus one more than
         // the whole number of ninths of (limit - lower) by which value exceeds lower.
         return value <= lower ? 36 : 36 - (FixedMath.div(value - lower, FixedMath.div(limit - lower, 9 << 16)) + 65536 >> 16);
      } else {
         int upper = FixedMath.div(value, 4 << 16);
         // At or past the limit the level counts down the same way in 26ths, reaching 0 once a
         // quarter of value is at least the limit.
         return limit <= upper ? 0 : FixedMath.div(limit - upper, FixedMath.div(value - upper, 26 << 16)) + 65536 >> 16;
      }
   }
}
