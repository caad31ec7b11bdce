package com.intellij.database.model.basic;



/**
 * A changeable constraint; both default setters drop their value unless overridden.
 */
public interface BasicModConstraint extends BasicConstraint, BasicModColumniation {
  default void setDeferrable(boolean deferrable) {}

  default void setInitiallyDeferred(boolean initiallyDeferred) {}
}
