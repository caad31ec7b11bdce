package com.intellij.database.model.basic;



public interface BasicModTableOrViewColumn extends BasicTableOrViewColumn, BasicModLikeColumn {
  default void setComputed(boolean computed) {}
}
