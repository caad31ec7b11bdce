// Stand-in for the host IDE's platform: the scrolling of an editor: its visible area and the listeners told when it moves.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.VisibleAreaListener;

import java.awt.Rectangle;

public interface ScrollingModel {
  Rectangle getVisibleArea();
  void scrollVertically(int scrollOffset);
  void scrollToCaret(ScrollType scrollType);
  void addVisibleAreaListener(VisibleAreaListener listener);
  default int getVerticalScrollOffset() { return getVisibleArea().y; }
  /**
   * Does nothing here; the platform's moves the view sideways.
   */
  default void scrollHorizontally(int scrollOffset) {}
  /** The stand-in scrolls without animation: these only mark where a caller wants it off and on again. */
  default void disableAnimation() {}
  default void enableAnimation() {}
}
