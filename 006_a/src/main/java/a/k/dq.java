package a.k;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * Edge paths. Each returns the PathIterator segment type it used at the bends.
 */
final class dq {
   private dq() {
   }

   /**
    * A straight line from source to target; bends are not looked at.
    */
   static byte a(P edge, GeneralPath side, Point2D source, Point2D target) {
      side.moveTo(source.getX(), source.getY());
      side.lineTo(target.getX(), target.getY());
      // There are no bends, so the straight line type is reported.
      return PathIterator.SEG_LINETO;
   }

   /**
    * Straight segments through the bends, each corner cut by a straight line.
    */
   static byte a(P edge, GeneralPath side, Point2D source, Point2D target, double ratio) {
      path(edge, side, source, target, ratio, false);
      return PathIterator.SEG_LINETO;
   }

   /**
    * Straight segments through the bends, each corner rounded by a quadratic curve with the bend
    * as control point.
    */
   static byte b(P edge, GeneralPath side, Point2D source, Point2D target, double ratio) {
      path(edge, side, source, target, ratio, true);
      return PathIterator.SEG_QUADTO;
   }

   /**
    * Of each half segment next to a bend, the share ratio runs straight; the rest, next to the
    * bend, is the corner.
    */
   private static void path(P edge, GeneralPath side, Point2D source, Point2D target, double ratio, boolean curved) {
      d_ bends = edge.path();
      // ratio 0.75 gives cut 0.125: with source 0,0 and a bend at 50,50 the corner starts at
      // 43.75,43.75. Ratio 1 puts corners on the bend, 0 at segment midpoints; other values are
      // not checked.
      double cut = (1.0D - ratio) / 2.0D;
      side.moveTo(source.getX(), source.getY());
      Point2D previous = source;
      for(int i = 0; i < bends.size(); i++) {
         Point2D bend = bends.get(i);
         // After the last bend the corner runs towards the target.
         Point2D next = i + 1 < bends.size() ? bends.get(i + 1) : target;
         double inX = bend.getX() + (previous.getX() - bend.getX()) * cut;
         double inY = bend.getY() + (previous.getY() - bend.getY()) * cut;
         double outX = bend.getX() + (next.getX() - bend.getX()) * cut;
         double outY = bend.getY() + (next.getY() - bend.getY()) * cut;
         side.lineTo(inX, inY);
         if(curved) {
            side.quadTo(bend.getX(), bend.getY(), outX, outY);
         } else {
            side.lineTo(outX, outY);
         }
         // The next corner is measured from this bend, not from this corner's end point.
         previous = bend;
      }
      // With no bends only this line follows the move, so the path is straight even when curved is
      // set.
      side.lineTo(target.getX(), target.getY());
   }
}
