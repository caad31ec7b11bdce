package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;

import org.jetbrains.annotations.Nullable;

/**
 * One entry of the correspondence between two models: the element as it is (source) and as it should become (target).
 * A creation has only a target, a deletion only a source, an alteration both.
 */
public abstract class ElementDelta<T extends BasicElement> {
  private final T mySource;
  private final T myTarget;

  /**
   * Either side may be null here; each subclass's constructor fixes which sides are set.
   */
  protected ElementDelta(@Nullable T source, @Nullable T target) {
    mySource = source;
    myTarget = target;
  }

  public @Nullable T getSourceElement() {
    return mySource;
  }

  public @Nullable T getTargetElement() {
    return myTarget;
  }

  @Override
  public String toString() {
    // Example: creating a table users prints "ElementCreation(null -> users)"; a missing side
    // prints as null.
    return getClass().getSimpleName() + "(" + (mySource == null ? null : mySource.getName()) + " -> " + (myTarget == null ? null : myTarget.getName()) + ")";
  }
}
