package com.intellij.database.model.basic;



public interface BasicModTableOrViewColumn extends BasicTableOrViewColumn, BasicModLikeColumn, BasicModNamedElement {
  /**
   * Ignored by default. Once stored, true makes BasicTable report COMPUTED for the column.
   */
  default void setComputed(boolean computed) {}
}
