package a.k;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Builds the drawn path of an edge from its source point through its bends to its target point.
 */
interface ig {
   /**
    * Appends the path to side and returns the segment type used at the bends (a PathIterator
    * SEG_ constant).
    */
   byte a(P edge, d_ path, GeneralPath side, Point2D source, Point2D target);
}
