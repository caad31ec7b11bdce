package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.validation.fixes.RemoveUnusedAssignmentFix;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * An assignment to a local variable whose value is never read: the variable is next written again, or not used at all, after
 * it. Assignments in loops and variables that a nested function uses are left alone (their order of reading is not the text's).
 */
public class JSUnusedAssignmentInspection extends JSInspection {
  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSAssignmentExpression(JSAssignmentExpression node) {
        if (node.getOperationSign() != JSTokenTypes.EQ) return;
        JSDefinitionExpression definition = node.getDefinitionExpression();
        JSExpression target = definition != null ? definition.getExpression() : null;
        if (!(target instanceof JSReferenceExpression) || ((JSReferenceExpression)target).getQualifier() != null) return;
        String name = ((JSReferenceExpression)target).getReferenceName();
        JSFunction function = PsiTreeUtil.getParentOfType(node, JSFunction.class);
        if (name == null || function == null || PsiTreeUtil.getParentOfType(node, JSLoopStatement.class, true, JSFunction.class) != null) {
          return;
        }
        if (!isLocalOf(function, name) || isReadAfter(function, node, name)) return;
        holder.registerProblem(definition, JSBundle.message("js.unused.assignment", name), ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                               new RemoveUnusedAssignmentFix(node, false));
      }
    };
  }

  private static boolean isLocalOf(JSFunction function, String name) {
    for (JSVariable variable : PsiTreeUtil.findChildrenOfType(function, JSVariable.class)) {
      if (name.equals(variable.getName()) && PsiTreeUtil.getParentOfType(variable, JSFunction.class) == function) return true;
    }
    return false;
  }

  /** Whether the value is read: the first use after the assignment is no plain assignment, or a nested function uses the name. */
  private static boolean isReadAfter(JSFunction function, JSAssignmentExpression assignment, String name) {
    boolean afterFound = false;
    JSAssignmentExpression overwriting = null;
    for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(function, JSReferenceExpression.class)) {
      if (reference.getQualifier() != null || !name.equals(reference.getReferenceName())) continue;
      if (PsiTreeUtil.getParentOfType(reference, JSFunction.class) != function) return true;
      if (overwriting != null && PsiTreeUtil.isAncestor(overwriting, reference, true)) return true;
      if (afterFound || reference.getTextRange().getStartOffset() < assignment.getTextRange().getEndOffset()) continue;
      afterFound = true;
      boolean overwritten = reference.getParent() instanceof JSDefinitionExpression &&
                            reference.getParent().getParent() instanceof JSAssignmentExpression &&
                            ((JSAssignmentExpression)reference.getParent().getParent()).getOperationSign() == JSTokenTypes.EQ;
      if (!overwritten) return true;
      overwriting = (JSAssignmentExpression)reference.getParent().getParent();
    }
    return false;
  }
}
