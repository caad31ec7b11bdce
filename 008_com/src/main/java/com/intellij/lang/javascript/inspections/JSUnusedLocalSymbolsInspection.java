package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Reports the local variables, functions, classes and parameters of a file that nothing reads: a name declared inside a function
 * that no reference (unqualified, by that name) within the declaring function's body uses. File-level names are global and not
 * reported. Dialects narrow what is local and which parameters and variables are looked at.
 */
public class JSUnusedLocalSymbolsInspection extends JSInspection {
  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSFile(JSFile file) {
        // Every named element of the file, at any depth, is handled in this single visit of the
        // file.
        for (JSNamedElement element : PsiTreeUtil.findChildrenOfType(file, JSNamedElement.class)) {
          // Function expressions are never reported, named or not.
          if (element instanceof JSFunctionExpression) continue;
          // Parameters go through shouldVisitParameter and other variables through
          // shouldVisitVariable, so a dialect can narrow each.
          if (element instanceof JSParameterListElement ? !shouldVisitParameter((JSParameterListElement)element)
                                                        : element instanceof JSVariable && !shouldVisitVariable((JSVariable)element)) {
            continue;
          }
          // Only variables, functions and classes are reported; other named elements pass through.
          if (!(element instanceof JSVariable || element instanceof JSFunction || element instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass)) continue;
          PsiElement nameIdentifier = element.getNameIdentifier();
          String name = element.getName();
          // An element without a name or name identifier can be neither searched for nor marked.
          if (name == null || nameIdentifier == null || !isLocallyDefined(element) || isUsed(element, name)) continue;
          // The order of the tests picks the message: parameter first, then function, then
          // variable, and class for the rest.
          holder.registerProblem(nameIdentifier, JSBundle.message(element instanceof JSParameter ? "js.unused.parameter"
                                                                  : element instanceof JSFunction ? "js.unused.function.declaration"
                                                                  : element instanceof JSVariable ? "js.unused.local.variable"
                                                                  : "js.unused.local.class", name),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL);
        }
      }
    };
  }

  /** Whether the element is declared inside a function (a parameter, inside its own function). */
  protected boolean isLocallyDefined(JSNamedElement node) {
    // The search starts above the element and stops at the file, so a function declared at file
    // level is not itself local.
    return PsiTreeUtil.getParentOfType(node, JSFunction.class, true, PsiFile.class) != null;
  }

  /** Whether the parameter is looked at (all are by default). */
  protected boolean shouldVisitParameter(@NotNull JSParameterListElement node) {
    return true;
  }

  /** Whether the variable is looked at (all are by default). */
  protected boolean shouldVisitVariable(@NotNull JSVariable node) {
    return true;
  }

  private static boolean isUsed(@NotNull JSNamedElement element, @NotNull String name) {
    // The declaring function: for a parameter its own function, for other locals the nearest one
    // around them.
    JSFunction scope = PsiTreeUtil.getParentOfType(element, JSFunction.class, true, PsiFile.class);
    // With no function around, the element counts as used, so nothing is reported.
    if (scope == null) return true;
    // Any unqualified reference of that name in the function counts as a use, those in nested
    // functions too.
    for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(scope, JSReferenceExpression.class)) {
      if (reference.getQualifier() == null && name.equals(reference.getReferenceName()) &&
          !PsiTreeUtil.isAncestor(element.getNameIdentifier(), reference, false)) {
        return true;
      }
    }
    return false;
  }

  /** The message for an unused import (a name an import brings in, or a whole "import a = ..."). */
  @NotNull
  public static String unusedMessage(@NotNull PsiElement element) {
    String name = element instanceof JSNamedElement ? ((JSNamedElement)element).getName() : null;
    // Without a name, the element's whole text is shown instead, as for "import a = ...".
    return JSBundle.message("js.unused.import", name != null ? name : element.getText());
  }
}
