/*
 * Supplies the JavaScript analysis framework with CoffeeScript handlers for annotation, reference
 * checking, keyword highlighting, type checking and function signature checking. The type checker
 * built in getTypeChecker accepts every assignability check, so it never reports a type mismatch
 * from those two overloads. getFunctionSignatureChecker wraps a fresh instance of that same
 * lenient checker, and its problems flow through the reporter derived from the ProblemsHolder
 * passed in.
 */
package org.bralarex.highlighter;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSAnalysisHandlersFactory;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.validation.JSAnnotatingVisitor;
import com.intellij.lang.javascript.validation.JSFunctionSignatureChecker;
import com.intellij.lang.javascript.validation.JSKeywordHighlighterVisitor;
import com.intellij.lang.javascript.validation.JSReferenceChecker;
import com.intellij.lang.javascript.validation.JSReferenceInspectionProblemReporter;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoffeeScriptAnalysisHandlersFactory extends JSAnalysisHandlersFactory {

  @Override
  @NotNull
  public JSAnnotatingVisitor createAnnotatingVisitor(@NotNull PsiElement psiElement, @NotNull final AnnotationHolder holder) {
    // A new visitor is created on every call and bound to the given element and holder.
    return new CoffeeScriptAnnotatingVisitor(psiElement, holder);
  }

  @Override
  @NotNull
  public JSReferenceChecker getReferenceChecker(@NotNull JSReferenceInspectionProblemReporter reporter) {
    // The reporter is handed straight to the CoffeeScript checker, which decides what to report
    // through it.
    return new CoffeeScriptReferenceChecker(reporter);
  }

  @Override
  public JSKeywordHighlighterVisitor createKeywordHighlighterVisitor(@NotNull AnnotationHolder holder,
                                                                     @NotNull DialectOptionHolder dialectOptionHolder) {
    // The dialect options are ignored; the visitor supplies its own CoffeeScriptSyntaxHighlighter
    // for keyword colours.
    return new CoffeeScriptKeywordHighlighterVisitor(holder);
  }

  @Override
  @NotNull
  public JSTypeChecker getTypeChecker(ProblemsHolder holder) {
    // Anonymous subclass that overrides both overloads of the assignability check but keeps the
    // base registerProblem, so other problems still reach the holder.
    JSTypeChecker jsTypeChecker = new JSTypeChecker(getProblemReporter(holder)) {
      @Override
      public boolean checkExpressionIsAssignableToTypeAndReportError(
        JSExpression expression,
        @Nullable JSType toJSType,
        @Nullable PsiElement rangeReportTarget,
        @NotNull String problemKey,
        @Nullable ProcessingContext context,
        boolean widenLiteralTypes) {
        // Returning true means "assignable", so nothing is reported for this overload regardless
        // of the types involved.
        return true;
      }

      @Override
      public boolean checkExpressionIsAssignableToTypeAndReportError(JSExpression expression,
                                                                     @Nullable JSType toJSType,
                                                                     @Nullable PsiElement rangeReportTarget,
                                                                     @NotNull String problemKey,
                                                                     @Nullable ProcessingContext context,
                                                                     @Nullable JSType expectedType) {
        // Same for the overload taking an expected type: every expression is treated as
        // assignable.
        return true;
      }
    };
    return jsTypeChecker;
  }

  @Override
  @NotNull
  public JSFunctionSignatureChecker getFunctionSignatureChecker(@NotNull final ProblemsHolder holder) {
    // getTypeChecker is called again here, so the signature checker gets its own lenient type
    // checker and reports through it.
    return new CoffeeScriptAnnotatingVisitor.CoffeeScriptFunctionSignatureChecker(getTypeChecker(holder));
  }
}
