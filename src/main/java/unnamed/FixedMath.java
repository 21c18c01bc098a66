/*
 * Integer fixed-point helpers for multiply, divide, modulo, square root and sine; mul and div
 * widen to long so the product or shifted dividend cannot overflow before being scaled back.
 */
package unnamed;

// 16.16 fixed-point arithmetic; angles are radians, 411774 being 2*pi.
public abstract class FixedMath {
   public static int mul(int a, int b) {
      return (int)((long)a * (long)b >> 16);
   }

   public static int div(int a, int b) {
      // Shifting left 32 then right 16 leaves 16 fractional bits in the quotient; b of zero throws
      // ArithmeticException.
      return (int)(((long)a << 32) / b >> 16);
   }

   public static int mod(int a, int b) {
      int quotient = div(a, b);
      // The arithmetic shift floors the quotient, so for positive b the result lies in [0, b),
      // e.g. mod(-1.0, 2.0) gives -1.0 - (-1)*2.0 = 1.0.
      return a - mul(quotient >> 16 << 16, b);
   }

   public static int sqrt(int value) {
      int root = value + 65536 >> 1;

      for(int step = 0; step < 8; ++step) {
         root = root + div(value, root) >> 1;
      }

      return root;
   }

   // Polynomial approximation after folding the angle into the first quadrant.
   public static int sin(int angle) {
      int value;
      boolean negative = (value = angle % 411774) < 0;
      if (negative) {
         value = -value;
      }

      // 102943, 205887 and 308830 are pi/2, pi and 3pi/2; each branch folds the angle into [0,
      // pi/2] and flips the sign for the lower half-turn.
      if (value >= 102943) {
         if (value < 205887) {
            value = 205887 - value;
         } else if (value < 308830) {
            value -= 205887;
            negative = !negative;
         } else {
            value = 411774 - value;
            negative = !negative;
         }
      }

      int square = (int)((long)value * (long)value >> 16);
      int result = (int)((long)value * (65536L + (square * ((square * 498L >> 16) - 10881L) >> 16)) >> 16);
      if (negative) {
         return -result;
      }

      return result;
   }
}
