package com.intellij.database.model;

/**
 * Positions start at 1, so 0 never names the first sibling.
 */
public interface DasPositioned extends DasObject {
  /**
   * The 1-based position among the siblings, or 0 when not known.
   */
  short getPosition();
}
