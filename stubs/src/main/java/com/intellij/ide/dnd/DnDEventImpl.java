// Stand-in for the host IDE's platform: a drag of an object (carried under the host's flavor) over a component at a point.
package com.intellij.ide.dnd;

import com.intellij.ui.awt.RelativeRectangle;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import javax.swing.SwingUtilities;

public class DnDEventImpl implements DnDEvent {
  public static final DataFlavor ourDataFlavor = new DataFlavor(Object.class, "host drag and drop");

  private final Transferable myTransferable;
  private final Component myHandlerComponent;
  private final Point myPoint;
  private boolean myDropPossible;
  private RelativeRectangle myHighlighting;

  public DnDEventImpl(Transferable transferable, Component handlerComponent, Point point) {
    myTransferable = transferable;
    myHandlerComponent = handlerComponent;
    myPoint = point;
  }

  @Override public Component getHandlerComponent() { return myHandlerComponent; }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    if (myTransferable == null) throw new UnsupportedFlavorException(flavor);
    return myTransferable.getTransferData(flavor);
  }

  @Override
  public Point getPointOn(Component component) { return SwingUtilities.convertPoint(myHandlerComponent, myPoint, component); }

  /**
   * The type is ignored and nothing is drawn, unlike the platform, which paints the highlighting.
   */
  @Override public void setHighlighting(RelativeRectangle rectangle, DropTargetHighlightingType type) { myHighlighting = rectangle; }
  @Override public void hideHighlighter() { myHighlighting = null; }
  @Override public void setDropPossible(boolean possible, String expectedResult) { myDropPossible = possible; }
  @Override public boolean isDropPossible() { return myDropPossible; }
  public RelativeRectangle getHighlighting() { return myHighlighting; }
}
