package com.intellij.database.model.basic;

import com.intellij.database.model.DasPositioned;

/**
 * An element whose position among its siblings counts (columns, arguments).
 */
public interface BasicArrangedElement extends BasicElement, DasPositioned {
  @Override
  default short getPosition() {
    // Default 0 for an element that keeps no position.
    return 0;
  }
}
