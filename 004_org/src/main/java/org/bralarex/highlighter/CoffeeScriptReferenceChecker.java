package org.bralarex.highlighter;

import com.intellij.lang.javascript.validation.JSReferenceChecker;
import com.intellij.lang.javascript.validation.JSReferenceInspectionProblemReporter;

import org.jetbrains.annotations.NotNull;

/**
 * The reference checks of CoffeeScript files (CoffeeScriptAnalysisHandlersFactory makes it): JavaScript's, reporting to the
 * given reporter.
 */
public class CoffeeScriptReferenceChecker extends JSReferenceChecker {
  public CoffeeScriptReferenceChecker(@NotNull JSReferenceInspectionProblemReporter reporter) {
    super(reporter);
  }
}
