package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.validation.fixes.JSJoinDeclarationAndAssignmentFix;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A declaration of one variable without a value whose first use is a plain assignment to it ("let x; x = 1;"): the two can
 * be one declaration. With only-next-statement set, the assignment must be the statement right after the declaration.
 */
public class JSJoinVariableDeclarationAndAssignmentInspection extends JSInspection {
  /**
   * When true, only the statement right after the declaration is looked at.
   */
  private final boolean myOnlyNextStatement;

  public JSJoinVariableDeclarationAndAssignmentInspection() {
    this(false);
  }

  public JSJoinVariableDeclarationAndAssignmentInspection(boolean onlyNextStatement) {
    myOnlyNextStatement = onlyNextStatement;
  }

  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSVarStatement(JSVarStatement node) {
        JSVariable[] variables = node.getVariables();
        // Only a single named variable without a value qualifies. "let x, y;" and "let x = 0;" are
        // left alone.
        if (variables.length != 1 || variables[0].getInitializer() != null || variables[0].getName() == null) return;
        String name = variables[0].getName();
        // Walks the later sibling statements in turn. With only-next-statement set, the step gives
        // null, so at most one statement is checked.
        for (PsiElement next = PsiTreeUtil.getNextSiblingOfType(node, JSStatement.class); next != null;
             next = myOnlyNextStatement ? null : PsiTreeUtil.getNextSiblingOfType(next, JSStatement.class)) {
          JSReferenceExpression assigned = getAssignedReference(next, name);
          // The first plain assignment found is the one offered for joining, and one problem at
          // most is registered per declaration.
          if (assigned != null) {
            holder.registerProblem(node, JSBundle.message("js.join.declaration.and.assignment", name),
                                   new JSJoinDeclarationAndAssignmentFix(variables[0], assigned));
            return;
          }
          // Any other mention of the name before an assignment uses the variable while it still
          // has no value, so the two cannot be joined and the search ends.
          if (usesName(next, name)) return;
        }
      }
    };
  }

  /** The reference "name" that the statement plainly assigns ("name = value;"), else null. */
  private static JSReferenceExpression getAssignedReference(PsiElement statement, String name) {
    // Only a statement that is just an expression counts. An assignment inside a condition or
    // another declaration is never joined.
    JSExpression expression = statement instanceof JSExpressionStatement ? ((JSExpressionStatement)statement).getExpression() : null;
    // Compound assignments such as "x += 1" read the old value, so only "=" qualifies.
    if (!(expression instanceof JSAssignmentExpression) || ((JSAssignmentExpression)expression).getOperationSign() != JSTokenTypes.EQ) {
      return null;
    }
    JSDefinitionExpression definition = ((JSAssignmentExpression)expression).getDefinitionExpression();
    JSExpression target = definition != null ? definition.getExpression() : null;
    // A qualified target such as "a.x" is a property, not the variable.
    if (!(target instanceof JSReferenceExpression) || ((JSReferenceExpression)target).getQualifier() != null ||
        !name.equals(((JSReferenceExpression)target).getReferenceName())) {
      return null;
    }
    JSExpression value = ((JSAssignmentExpression)expression).getROperand();
    // A value that mentions the name ("x = x + 1") reads the variable before it has one, so it
    // cannot become the initializer. A missing right side is not joined either.
    return value == null || usesName(value, name) ? null : (JSReferenceExpression)target;
  }

  /**
   * Any unqualified reference of that name under the element counts as a use; a qualified one such
   * as "a.x" does not.
   */
  private static boolean usesName(PsiElement element, String name) {
    for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(element, JSReferenceExpression.class)) {
      if (reference.getQualifier() == null && name.equals(reference.getReferenceName())) return true;
    }
    return false;
  }
}
