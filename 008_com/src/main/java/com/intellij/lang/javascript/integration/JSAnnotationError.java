package com.intellij.lang.javascript.integration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A problem an outside tool (a compiler, a linter, a type checker) reports for a place of a file: zero-based line and column.
 */
public interface JSAnnotationError {
  /**
   * Zero-based: a tool's first line and first column come here as 0 and 0.
   */
  int getLine();

  int getColumn();

  /** The problem's text. */
  @NotNull
  String getDescription();

  /** The file the problem is in, or null when the tool did not say. */
  @Nullable
  String getAbsoluteFilePath();

  /** How grave it is, as the tool names it ("error", "warning", ...). */
  @Nullable
  String getCategory();
}
