package com.intellij.lang.javascript.integration;

/**
 * A problem an outside tool reports for a range of a file: its end too (zero-based line and column).
 */
public interface JSAnnotationRangeError extends JSAnnotationError {
  /**
   * Counted as getLine and getColumn are; this pair marks where the range stops.
   */
  int getEndLine();

  int getEndColumn();
}
