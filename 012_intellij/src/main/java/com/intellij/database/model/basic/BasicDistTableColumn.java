package com.intellij.database.model.basic;



/**
 * A column of a distributed table, which may be a distribution key.
 */
public interface BasicDistTableColumn extends BasicTableColumn {
  default boolean isDistKey() {
    // False by default: not part of the distribution key.
    return false;
  }
}
