package com.intellij.database.model.basic;



public interface BasicTableOrViewColumn extends BasicLikeColumn {
  /**
   * False by default; BasicTable reads this flag to add the COMPUTED attribute.
   */
  default boolean isComputed() {
    return false;
  }
}
