package org.bralarex.codeinsight.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.bralarex.CsBundle;
import org.jetbrains.annotations.NotNull;

/**
 * Reports "arguments" used where no function is around it (CoffeeScript compiles the top level into no function of its own
 * that the code could mean).
 */
public class CoffeeScriptArgumentsOutsideFunctionInspection extends LocalInspectionTool {
  @Override
  public String getDisplayName() {
    return CsBundle.message("inspection.arguments.outside.function.name");
  }

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new JSElementVisitor() {
      @Override
      public void visitJSReferenceExpression(JSReferenceExpression expression) {
        // Checked on every reference expression, so each bare "arguments" at the top level gets
        // its own problem.
        if (argumentsOutsideFunction(expression)) {
          // The problem is placed on the reference itself, so only that name is marked.
          holder.registerProblem(expression, CsBundle.message("inspection.arguments.outside.function"));
        }
      }
    };
  }

  /** Whether the expression is a plain "arguments" (no qualifier) with no function around it. */
  public static boolean argumentsOutsideFunction(@NotNull JSReferenceExpression expression) {
    // Only an unqualified name counts: "obj.arguments" is a property. Any enclosing JSFunction,
    // however far up, makes it valid.
    return expression.getQualifier() == null && "arguments".equals(expression.getReferenceName()) &&
           PsiTreeUtil.getParentOfType(expression, JSFunction.class) == null;
  }
}
