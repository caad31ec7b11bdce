package com.intellij.database.model.basic;



/**
 * A key, foreign key or check.
 */
public interface BasicConstraint extends BasicColumniation {
  default boolean isDeferrable() {
    return false;
  }

  /**
   * Counts only for a deferrable constraint; see the foreign key's deferrability.
   */
  default boolean isInitiallyDeferred() {
    return false;
  }
}
