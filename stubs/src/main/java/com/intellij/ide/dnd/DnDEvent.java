// Stand-in for the host IDE's platform: a drag over a target: what it carries, where it is, and what the target makes of it.
package com.intellij.ide.dnd;

import com.intellij.ui.awt.RelativeRectangle;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public interface DnDEvent {
  enum DropTargetHighlightingType { RECTANGLE, FILLED_RECTANGLE, TEXT, ERROR_TEXT }

  Component getHandlerComponent();
  Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException;
  Point getPointOn(Component component);
  void setHighlighting(RelativeRectangle rectangle, DropTargetHighlightingType type);
  void hideHighlighter();
  void setDropPossible(boolean possible, String expectedResult);
  boolean isDropPossible();
}
