package a.k;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class C implements ig {
   private static final double CURVE_RATIO = 0.75D;
   private boolean curved;

   /**
    * Defaults to curved.
    */
   public C() {
      this(true);
   }

   public C(boolean curved) {
      this.curved = curved;
   }

   public boolean a() {
      return this.curved;
   }

   public void a(boolean curved) {
      this.curved = curved;
   }

   public byte a(P edge, d_ path, GeneralPath side, Point2D source, Point2D target) {
      // An empty path ignores the curved flag; otherwise the flag picks dq.b or dq.a, both given
      // CURVE_RATIO.
      return (path.isEmpty()?dq.a(edge, side, source, target):(this.a()?dq.b(edge, side, source, target, CURVE_RATIO):dq.a(edge, side, source, target, CURVE_RATIO)));
   }
}
