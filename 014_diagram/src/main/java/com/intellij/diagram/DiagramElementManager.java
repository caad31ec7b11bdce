package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.ui.SimpleColoredText;

import org.jetbrains.annotations.Nullable;

/**
 * Presents a provider's elements: a node's title and the items listed in its body.
 */
public interface DiagramElementManager<T> {
  /**
   * A null title leaves the header without text.
   */
  @Nullable
  String getElementTitle(T element);

  /** The items shown in the node's body; none unless the manager lists some. */
  default Object[] getNodeItems(T parent) {
    // No items leaves the node's body empty.
    return new Object[0];
  }

  /**
   * A null name gives an empty row, so the item keeps its place in the body.
   */
  @Nullable
  SimpleColoredText getItemName(Object element, DiagramState presentation);
}
