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

/** Reports calls of functions that resolve to nothing, with the fixes that create them, by the dialect's reference checker. */
public class JSUnresolvedFunctionInspection extends JSInspection {
  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    // This reporter passes on only unresolved functions. Unresolved variables are the variable
    // inspection's to report, and accessibility errors are dropped here.
    JSReferenceChecker checker = JSAnalysisHandlersFactory.forElement(holder.getFile()).getReferenceChecker(new JSReferenceInspectionProblemReporter() {
      @Override
      public void reportUnresolvedFunctionError(@NotNull PsiElement place, @Nullable ProblemHighlightType highlightType, @NotNull String message,
                                                @Nullable List<LocalQuickFix> fixes) {
        // Shares the variable inspection's registration, so both default the highlight type and
        // fixes alike.
        JSUnresolvedVariableInspection.register(holder, place, highlightType, message, fixes);
      }

      @Override
      public void reportUnresolvedVariableError(@NotNull PsiElement place, @Nullable ProblemHighlightType highlightType, @NotNull String message,
                                                @Nullable List<LocalQuickFix> fixes) {
      }

      @Override
      public void reportAccessibilityError(@NotNull PsiElement place, @Nullable ProblemHighlightType highlightType, @NotNull String message,
                                           @Nullable List<LocalQuickFix> fixes) {
      }
    });
    return new JSElementVisitor() {
      @Override
      public void visitJSCallExpression(JSCallExpression node) {
        // Only calls through a name are checked. A callee such as "(f)()" or "a()()" is not a
        // reference.
        if (node.getMethodExpression() instanceof JSReferenceExpression) {
          // The flag tells the checker that the call is a "new" expression.
          checker.checkCallReferences((JSReferenceExpression)node.getMethodExpression(), node instanceof JSNewExpression);
        }
        super.visitJSCallExpression(node);
      }
    };
  }
}
