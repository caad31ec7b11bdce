// Stand-in for the host IDE's platform: a point relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;

public class RelativePoint {
  private final Component myComponent;
  private final Point myPoint;

  public RelativePoint(Component component, Point point) {
    myComponent = component;
    myPoint = point;
  }

  public Component getComponent() { return myComponent; }

  /** The point on the screen. */
  public static RelativePoint fromScreen(Point screenPoint) { return new RelativePoint(null, screenPoint); }

  public Point getPoint() { return myPoint; }

  public static RelativePoint getNorthWestOf(javax.swing.JComponent component) { return new RelativePoint(component, new Point(0, 0)); }
}
