package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a model tree: an element or a family of elements.
 */
public interface BasicNode {
  /**
   * The nodes below this one: an element's families, a family's elements.
   */
  @NotNull Iterable<? extends BasicNode> getChildNodes();

  @NotNull String getDisplayName();

  /**
   * Null for a node outside any model, such as the empty families of BasicTable.
   */
  @Nullable BasicModel getModel();
}
