// Stand-in for the host IDE's platform: where a drag may be dropped.
package com.intellij.ide.dnd;

import java.awt.Image;
import java.awt.Point;

public interface DnDTarget {
  /** Sets on the event whether a drop is possible here; true when the event was handled for good. */
  boolean update(DnDEvent event);
  void drop(DnDEvent event);
  default void cleanUpOnLeave() { }
  default void updateDraggedImage(Image image, Point dropPoint, Point imageOffset) { }
}
