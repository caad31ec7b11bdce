package com.intellij.lang.javascript.linter;

import com.intellij.lang.annotation.HighlightSeverity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A linter's problem of a whole file, shown above the editor rather than at a place: the linter cannot run (no interpreter, no
 * package), with its message and the fixes offered.
 */
public class JSLinterFileLevelAnnotation {
  @NotNull private final String myMessage;
  @NotNull private final JSLinterStandardFixes myFixes;

  public JSLinterFileLevelAnnotation(@NotNull String message) {
    // A warning with no error and no other fixes.
    this(null, message, HighlightSeverity.WARNING, new JSLinterStandardFixes());
  }

  public JSLinterFileLevelAnnotation(@Nullable Throwable error,
                                     @NotNull String message,
                                     @NotNull HighlightSeverity severity,
                                     @NotNull JSLinterStandardFixes fixes) {
    myMessage = message;
    myFixes = fixes;
  }

  /** A copy of the annotation (its message and fixes). */
  public JSLinterFileLevelAnnotation(@NotNull JSLinterFileLevelAnnotation annotation) {
    // The copy shares the same fixes object, so a setOtherFixes on one shows on both.
    myMessage = annotation.myMessage;
    myFixes = annotation.myFixes;
  }

  @NotNull
  public String getMessage() {
    return myMessage;
  }

  @NotNull
  public JSLinterStandardFixes getFixes() {
    return myFixes;
  }
}
