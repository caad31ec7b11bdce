package com.intellij.database.model.basic;



/**
 * setDistKey ignores its value by default; an implementation must override it to keep it.
 */
public interface BasicModDistTableColumn extends BasicDistTableColumn, BasicModTableColumn {
  default void setDistKey(boolean distKey) {}
}
