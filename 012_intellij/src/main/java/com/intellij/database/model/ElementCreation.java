package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;

import org.jetbrains.annotations.NotNull;

/**
 * An element of the target model that the source model lacks.
 */
public final class ElementCreation<T extends BasicElement> extends ElementDelta<T> {
  public ElementCreation(@NotNull T target) {
    // No source, so getSourceElement of a creation always returns null.
    super(null, target);
  }
}
