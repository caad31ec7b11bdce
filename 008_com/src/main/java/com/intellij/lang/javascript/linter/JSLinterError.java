package com.intellij.lang.javascript.linter;

import com.intellij.lang.javascript.integration.JSAnnotationError;

import java.util.Comparator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A problem a linter reports: its zero-based line and column, its text and the code of the rule that found it (none for a problem
 * of no rule, such as a parse error).
 */
public class JSLinterError implements JSAnnotationError {
  /**
   * Null codes sort before any rule code.
   */
  private static final Comparator<String> NULLS_FIRST = Comparator.nullsFirst(Comparator.naturalOrder());

  private final int myLine;
  private final int myColumn;
  @NotNull private final String myDescription;
  @Nullable private final String myCode;

  public JSLinterError(int line, int column, @NotNull String description, @Nullable String code) {
    myLine = line;
    myColumn = column;
    myDescription = description;
    myCode = code;
  }

  @Override
  public int getLine() {
    return myLine;
  }

  @Override
  public int getColumn() {
    return myColumn;
  }

  @NotNull
  @Override
  public String getDescription() {
    return myDescription;
  }

  /** The rule's code, as the linter names it in its suppression comments. */
  @Nullable
  public String getCode() {
    return myCode;
  }

  @Nullable
  @Override
  public String getAbsoluteFilePath() {
    return null;
  }

  @Nullable
  @Override
  public String getCategory() {
    return null;
  }

  /** Orders by place: line, then column. */
  public int compareLogicalPositionTo(@NotNull JSLinterError other) {
    // Integer.compare avoids the overflow that subtracting the values could cause.
    int byLine = Integer.compare(myLine, other.myLine);
    return byLine != 0 ? byLine : Integer.compare(myColumn, other.myColumn);
  }

  /** Orders by place, then text, then rule code: errors alike in all of these come next to each other. */
  public int compareFully(@NotNull JSLinterError other) {
    int byPosition = compareLogicalPositionTo(other);
    if (byPosition != 0) return byPosition;
    int byDescription = myDescription.compareTo(other.myDescription);
    // Two null codes tie; a null code sorts before any code.
    return byDescription != 0 ? byDescription : Objects.compare(myCode, other.myCode, NULLS_FIRST);
  }

  @Override
  public String toString() {
    return (myLine + 1) + ":" + (myColumn + 1) + " " + myDescription + (myCode != null ? " (" + myCode + ")" : "");
  }
}
