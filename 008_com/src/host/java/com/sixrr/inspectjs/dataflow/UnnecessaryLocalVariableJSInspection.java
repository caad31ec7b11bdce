// Stand-in for the host's JavaScript inspections plug-in: the check for a local variable that is only returned or thrown
// right after its declaration ("let x = f(); return x;"), with the fix putting the value in its place.
package com.sixrr.inspectjs.dataflow;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSThrowStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.sixrr.inspectjs.InspectionJSFix;

/**
 * Flags "let x = f(); return x;" and "throw x;". The fix inlines f() and drops the declaration.
 */
public class UnnecessaryLocalVariableJSInspection extends LocalInspectionTool {
  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new JSElementVisitor() {
      @Override
      public void visitJSVarStatement(JSVarStatement node) {
        JSVariable[] variables = node.getVariables();
        // Only one variable with an initializer and a name to mark. "let a = 1, b = 2" is skipped.
        if (variables.length != 1 || variables[0].getInitializer() == null || variables[0].getNameIdentifier() == null) return;
        // The return or throw must be the very next statement.
        JSStatement next = PsiTreeUtil.getNextSiblingOfType(node, JSStatement.class);
        if (getOnlyUse(variables[0], next) == null) return;
        // In the editor the fix is always offered. In batch runs it is offered only when a
        // subclass returns false below.
        LocalQuickFix[] fixes = holder.isOnTheFly() || !buildQuickFixesOnlyForOnTheFlyErrors() ? new LocalQuickFix[]{new Fix()}
                                                                                                : LocalQuickFix.EMPTY_ARRAY;
        holder.registerProblem(variables[0].getNameIdentifier(), "Local variable '" + variables[0].getName() + "' is redundant", fixes);
      }
    };
  }

  /** Whether the fix is given only on the fly (in the editor). */
  protected boolean buildQuickFixesOnlyForOnTheFlyErrors() {
    return true;
  }

  /** The reference that the statement returns or throws, when it is the variable's only use in its function; else null. */
  private static JSReferenceExpression getOnlyUse(JSVariable variable, PsiElement statement) {
    // Only a bare "return x;" or "throw x;". "return x.y" and "return x + 1" do not count.
    JSExpression value = statement instanceof JSReturnStatement ? ((JSReturnStatement)statement).getExpression()
                         : statement instanceof JSThrowStatement ? ((JSThrowStatement)statement).getExpression() : null;
    if (!(value instanceof JSReferenceExpression) || ((JSReferenceExpression)value).getQualifier() != null ||
        !variable.getName().equals(((JSReferenceExpression)value).getReferenceName())) {
      return null;
    }
    // Looks in the enclosing function, or in the whole file for a variable outside any function.
    // Any other unqualified reference of that name there rules it out, even one meaning another
    // variable.
    PsiElement scope = PsiTreeUtil.getParentOfType(variable, JSFunction.class);
    for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(scope != null ? scope : variable.getContainingFile(),
                                                                          JSReferenceExpression.class)) {
      if (reference != value && reference.getQualifier() == null && variable.getName().equals(reference.getReferenceName())) return null;
    }
    return (JSReferenceExpression)value;
  }

  /** Puts the variable's value in place of its use and drops the declaration. */
  public static class Fix extends InspectionJSFix {
    @Override
    public String getFamilyName() {
      return "Inline redundant local variable";
    }

    @Override
    protected void doFix(Project project, ProblemDescriptor descriptor) {
      // The problem is marked on the name identifier, so the variable is found among its parents.
      JSVariable variable = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), JSVariable.class);
      JSVarStatement declaration = PsiTreeUtil.getParentOfType(variable, JSVarStatement.class);
      if (variable == null || declaration == null) return;
      // Checked again at fix time because the code may have changed since the problem was
      // reported.
      JSStatement next = PsiTreeUtil.getNextSiblingOfType(declaration, JSStatement.class);
      JSReferenceExpression use = getOnlyUse(variable, next);
      if (use == null) return;
      String value = variable.getInitializer().getText();
      com.intellij.psi.PsiFile file = declaration.getContainingFile();
      // Both offsets are taken before any edit. The cut runs to the next statement's start, so the
      // whitespace after the declaration goes too.
      int declarationStart = declaration.getTextRange().getStartOffset();
      int nextStart = next.getTextRange().getStartOffset();
      // the use comes after the declaration: replacing it first keeps the declaration's offsets
      JSChangeUtil.replaceText(file, use.getTextRange().getStartOffset(), use.getTextRange().getEndOffset(), value);
      JSChangeUtil.replaceText(file, declarationStart, nextStart, "");
    }
  }
}
