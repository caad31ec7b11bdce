package com.intellij.diagram;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * One node of a diagram: the element it stands for, its icon, and user data such as its selection
 * state and the builder showing it.
 */
public interface DiagramNode<T> extends UserDataHolder {
  /** TRUE or FALSE while the diagram tracks a selection; unset otherwise. */
  Key<Boolean> SELECTED_NODE_KEY = Key.create("DiagramNode.selected");

  /**
   * The element handed to the element manager for the node's title and body items.
   */
  T getIdentifyingElement();

  /**
   * With a null icon the header shows the title alone.
   */
  @Nullable
  Icon getIcon();
}
