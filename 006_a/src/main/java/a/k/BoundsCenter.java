/*
 * Reports the center of the source's bounds, read fresh from getBounds on each call.
 */
package a.k;

final class BoundsCenter implements a.f.aG {
   private final fZ source;

   BoundsCenter(fZ source) {
      this.source = source;
   }

   public double b_4() {
      return this.source.getBounds().getCenterX();
   }

   public double c() {
      return this.source.getBounds().getCenterY();
   }
}
