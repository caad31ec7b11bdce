package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;

import org.jetbrains.annotations.NotNull;

/**
 * An element of the source model that the target model lacks.
 */
public final class ElementDeletion<T extends BasicElement> extends ElementDelta<T> {
  public ElementDeletion(@NotNull T source) {
    // No target, so getTargetElement of a deletion always returns null.
    super(source, null);
  }
}
