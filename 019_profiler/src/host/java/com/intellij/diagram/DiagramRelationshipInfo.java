// Stand-in for the host IDE's diagram framework: how an edge of a relationship is drawn: the arrows at its ends (null: none).
package com.intellij.diagram;

import java.awt.Shape;
import java.awt.geom.Path2D;

public interface DiagramRelationshipInfo {
  /** A closed triangle pointing at the end (its tip at 0,0, pointing left). */
  Shape DELTA = delta();

  /**
   * Null means no arrow at that end, as in the adapter.
   */
  Shape getStartArrow();

  Shape getEndArrow();

  /**
   * The tip is at 0,0 and the base runs from (10,-5) to (10,5): 10 long and 10 wide.
   */
  private static Shape delta() {
    Path2D.Double path = new Path2D.Double();
    path.moveTo(0, 0);
    path.lineTo(10, -5);
    path.lineTo(10, 5);
    path.closePath();
    return path;
  }
}
