// Stand-in for the host IDE's platform: what a drag carries and where it started.
package com.intellij.ide.dnd;

import java.awt.Point;

public class DnDDragStartBean {
  private final Object myAttachedObject;
  private final Point myPoint;

  public DnDDragStartBean(Object attachedObject, Point point) {
    myAttachedObject = attachedObject;
    myPoint = point;
  }

  public Object getAttachedObject() { return myAttachedObject; }
  public Point getPoint() { return myPoint; }
}
