package com.intellij.database.model.basic;



public interface BasicModArrangedElement extends BasicArrangedElement, BasicModElement {
  /**
   * The default drops the value, so getPosition keeps returning 0.
   */
  default void setPosition(short position) {}
}
