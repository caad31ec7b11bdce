package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSAnalysisHandlersFactory;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import com.intellij.lang.javascript.validation.ValidateTypesUtil;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Reports values whose type does not fit where they go, by the dialect's type checker: a variable's initializer, the right side of
 * an assignment, a returned value.
 */
public class JSTypeMismatchInspection extends JSInspection {
  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    JSTypeChecker checker = JSAnalysisHandlersFactory.forElement(holder.getFile()).getTypeChecker(holder);
    return new JSElementVisitor() {
      @Override
      public void visitJSVariable(JSVariable node) {
        checker.checkExpressionIsAssignableToVariable(node, node.getInitializer(), "javascript.assigned.expression.type.mismatch");
      }

      @Override
      public void visitJSAssignmentExpression(JSAssignmentExpression node) {
        ValidateTypesUtil.checkTypesInAssignment(node, checker);
      }

      @Override
      public void visitJSReturnStatement(JSReturnStatement node) {
        checker.checkTypesInReturnStatement(node);
      }
    };
  }
}
