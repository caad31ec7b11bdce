package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSAnalysisHandlersFactory;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.validation.JSFunctionSignatureChecker;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;

/** Reports calls that do not fit the signature of what they call (argument count and types), by the dialect's signature checker. */
public class JSCheckFunctionSignaturesInspection extends JSInspection {
  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    // The checker is made once per run for the file's dialect and reports straight into this
    // holder.
    JSFunctionSignatureChecker checker = JSAnalysisHandlersFactory.forElement(holder.getFile()).getFunctionSignatureChecker(holder);
    return new JSElementVisitor() {
      @Override
      public void visitJSCallExpression(JSCallExpression node) {
        // Every call in the file is handed over; the checker alone decides whether it fits what it
        // calls.
        checker.checkFunction(node);
      }
    };
  }

  /** The result whose only problem is the argument types (this inspection reports it, not the unresolved check), or null. */
  public static ResolveResult reportIncompleteAsArgumentTypesMismatch(ResolveResult[] results) {
    // The first matching result wins, and an empty array or no match gives null. Valid results
    // never match, so a call that resolves properly is not reported here.
    for (ResolveResult result : results) {
      if (!result.isValidResult() && result instanceof JSResolveResult &&
          "javascript.argument.types.mismatch".equals(((JSResolveResult)result).getResolveProblemKey())) {
        return result;
      }
    }
    return null;
  }
}
