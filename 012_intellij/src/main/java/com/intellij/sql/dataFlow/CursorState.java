package com.intellij.sql.dataFlow;

/**
 * What a cursor may be at a point of a routine.
 */
public enum CursorState {
  /**
   * UNKNOWN is used where the cursor cannot be told as open or closed.
   */
  OPEN, CLOSE, UNKNOWN
}
