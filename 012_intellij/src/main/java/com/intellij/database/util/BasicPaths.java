package com.intellij.database.util;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicRoot;

import org.jetbrains.annotations.NotNull;

/**
 * Paths of model elements.
 */
public final class BasicPaths {
  private BasicPaths() {}

  /**
   * The path of the element from below the model's root down to it, by the elements' identities (names, or positions of
   * unnamed elements).
   */
  public static @NotNull ObjectPath of(@NotNull BasicElement element) {
    BasicElement parent = element.getParent();
    // Recursion stops below the root, so a top-level element's path holds only itself and the root
    // never appears. An element without a parent gives its own path.
    if (parent == null || parent instanceof BasicRoot) return ObjectPath.create(element.identity(), element.getKind());
    // The parent's path is built first, so segments run from the top down.
    return of(parent).append(element.identity(), element.getKind());
  }
}
