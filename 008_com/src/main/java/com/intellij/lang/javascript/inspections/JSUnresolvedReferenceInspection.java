package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSAnalysisHandlersFactory;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.validation.JSReferenceChecker;
import com.intellij.lang.javascript.validation.JSReferenceInspectionProblemReporter;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Reports references to variables, functions and members that resolve to nothing (or to nothing usable from the place). */
public class JSUnresolvedReferenceInspection extends JSInspection {
  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    JSReferenceInspectionProblemReporter reporter = new JSReferenceInspectionProblemReporter() {
      @Override
      public void reportUnresolvedFunctionError(@NotNull PsiElement place, @Nullable ProblemHighlightType highlightType,
                                                @NotNull String message, @Nullable List<LocalQuickFix> fixes) {
        report(place, highlightType, message, fixes);
      }

      @Override
      public void reportUnresolvedVariableError(@NotNull PsiElement place, @Nullable ProblemHighlightType highlightType,
                                                @NotNull String message, @Nullable List<LocalQuickFix> fixes) {
        report(place, highlightType, message, fixes);
      }

      @Override
      public void reportAccessibilityError(@NotNull PsiElement place, @Nullable ProblemHighlightType highlightType,
                                           @NotNull String message, @Nullable List<LocalQuickFix> fixes) {
        report(place, highlightType, message, fixes);
      }

      private void report(PsiElement place, ProblemHighlightType highlightType, String message, List<LocalQuickFix> fixes) {
        holder.registerProblem(place, message, highlightType == null ? ProblemHighlightType.LIKE_UNKNOWN_SYMBOL : highlightType,
                               fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
      }
    };
    JSReferenceChecker checker = JSAnalysisHandlersFactory.forElement(holder.getFile()).getReferenceChecker(reporter);
    return new JSElementVisitor() {
      @Override
      public void visitJSReferenceExpression(JSReferenceExpression node) {
        checker.checkRefExpression(node);
      }

      @Override
      public void visitJSCallExpression(JSCallExpression node) {
        // the callee of a call is checked as a call (checkRefExpression leaves it out)
        if (node.getMethodExpression() instanceof JSReferenceExpression) {
          checker.checkCallReferences((JSReferenceExpression)node.getMethodExpression(), node instanceof JSNewExpression);
        }
      }
    };
  }
}
