// Stand-in for the host IDE's diagram framework: an element manager that also finds a diagram's element in a data context, tells
// which objects may be nodes and gives a node's tooltip.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataContext;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  public abstract T findInDataContext(DataContext context);

  /**
   * Takes any object, so implementations must check its type themselves.
   */
  public abstract boolean isAcceptableAsNode(Object element);

  public abstract String getNodeTooltip(T element);
}
