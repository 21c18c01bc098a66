/*
 * Mutable integer 3D point that Sprite fills with 16.16 values; set overwrites and translate adds
 * per component.
 */
package unnamed;

public final class Vec3 {
   public int x;
   public int y;
   public int z;

   public Vec3(int x, int y, int z) {
      this.set(x, y, z);
   }

   public Vec3() {
      this.set(0, 0, 0);
   }

   public final void set(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public final void translate(int dx, int dy, int dz) {
      this.x += dx;
      this.y += dy;
      this.z += dz;
   }
}
