package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;

import org.jetbrains.annotations.NotNull;

/**
 * An element that exists in both models and may differ between them.
 */
public final class ElementAlteration<T extends BasicElement> extends ElementDelta<T> {
  /**
   * Both sides are required, so the getters below narrow to not null.
   */
  public ElementAlteration(@NotNull T source, @NotNull T target) {
    super(source, target);
  }

  @Override
  public @NotNull T getSourceElement() {
    //noinspection ConstantConditions
    return super.getSourceElement();
  }

  @Override
  public @NotNull T getTargetElement() {
    //noinspection ConstantConditions
    return super.getTargetElement();
  }
}
