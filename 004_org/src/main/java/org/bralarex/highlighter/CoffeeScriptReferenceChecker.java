package org.bralarex.highlighter;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.validation.JSReferenceChecker;
import com.intellij.lang.javascript.validation.JSReferenceInspectionProblemReporter;
import com.intellij.lang.javascript.validation.fixes.BaseCreateFix;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.ResolveResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The reference checks of CoffeeScript files (CoffeeScriptAnalysisHandlersFactory makes it): JavaScript's, reporting to the
 * given reporter.
 */
public class CoffeeScriptReferenceChecker extends JSReferenceChecker {
  public CoffeeScriptReferenceChecker(@NotNull JSReferenceInspectionProblemReporter reporter) {
    super(reporter);
  }

  /** JavaScript's fixes that create a function, method or variable write JavaScript: they are not offered in CoffeeScript. */
  @Override
  protected void reportUnresolvedReference(@NotNull ResolveResult[] resolveResults, @NotNull JSReferenceExpression referenceExpression,
                                           @NotNull List<LocalQuickFix> quickFixes, @NotNull Ref<String> message,
                                           boolean functionUsedInCall) {
    // Every BaseCreateFix subclass is removed and all other fixes stay. The list is changed in
    // place, so the caller's list loses them as well.
    quickFixes.removeIf(fix -> fix instanceof BaseCreateFix);
    // The results, message and call flag go to JavaScript's reporting unchanged; only the fixes
    // differ.
    super.reportUnresolvedReference(resolveResults, referenceExpression, quickFixes, message, functionUsedInCall);
  }
}
