package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.integration.JSAnnotationRangeError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A problem a language service reported: its text, the longer text of its tooltip, its file, its category and its range, given
 * one-based (as the tools print them) and kept zero-based.
 */
public class JSLanguageServiceAnnotationResult implements JSAnnotationRangeError {
  @NotNull private final String myDescription;
  @Nullable private final String myTooltip;
  @Nullable private final String myAbsoluteFilePath;
  @Nullable private final String myCategory;
  private final int myLine;
  private final int myColumn;
  private final int myEndLine;
  private final int myEndColumn;

  public JSLanguageServiceAnnotationResult(@NotNull String description, @Nullable String tooltip, @Nullable String absoluteFilePath,
                                           @Nullable String category, int line, int column, int endLine, int endColumn) {
    myDescription = description;
    myTooltip = tooltip;
    myAbsoluteFilePath = absoluteFilePath;
    myCategory = category;
    myLine = line - 1;
    myColumn = column - 1;
    myEndLine = endLine - 1;
    myEndColumn = endColumn - 1;
  }

  /** A problem of the service itself (no place): its message as an error. */
  @NotNull
  public static JSLanguageServiceAnnotationResult buildError(@NotNull String error) {
    // Zeros here are kept as -1 for every position, and toString prints them as 0:0-0:0.
    return new JSLanguageServiceAnnotationResult(error, null, null, "error", 0, 0, 0, 0);
  }

  @NotNull
  @Override
  public String getDescription() {
    return myDescription;
  }

  /** The longer text (HTML) shown as the tooltip, or null. */
  @Nullable
  public String getTooltipText() {
    return myTooltip;
  }

  @Nullable
  @Override
  public String getAbsoluteFilePath() {
    return myAbsoluteFilePath;
  }

  @Nullable
  @Override
  public String getCategory() {
    return myCategory;
  }

  @Override
  public int getLine() {
    return myLine;
  }

  @Override
  public int getColumn() {
    return myColumn;
  }

  @Override
  public int getEndLine() {
    return myEndLine;
  }

  @Override
  public int getEndColumn() {
    return myEndColumn;
  }

  @Override
  public String toString() {
    // Adds one back so the text matches the tools' one-based output. A null category prints as
    // "null".
    return myCategory + " " + (myLine + 1) + ":" + (myColumn + 1) + "-" + (myEndLine + 1) + ":" + (myEndColumn + 1) + " " + myDescription;
  }
}
