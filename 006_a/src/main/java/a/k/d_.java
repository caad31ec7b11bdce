package a.k;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The bends of an edge's path, from source to target.
 */
class d_ {
   private final List<Point2D> points = new ArrayList<>();

   /**
    * The point is kept as given, so changing it afterwards moves the bend.
    */
   void add(Point2D point) {
      this.points.add(point);
   }

   Point2D get(int index) {
      // Throws IndexOutOfBoundsException outside 0 to size() - 1.
      return this.points.get(index);
   }

   int size() {
      return this.points.size();
   }

   boolean isEmpty() {
      return this.points.isEmpty();
   }
}
