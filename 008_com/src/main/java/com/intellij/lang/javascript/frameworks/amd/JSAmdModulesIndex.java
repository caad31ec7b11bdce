package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The AMD modules files define.
 */
public final class JSAmdModulesIndex {
  private JSAmdModulesIndex() { }

  /** The module function of the file's unnamed top-level "define(...)" call (the file's own module), or null. */
  @Nullable
  public static JSFunctionExpression findDefaultAmdModule(@NotNull JSFile file) {
    // Only the file's top-level statements are searched, so a "define" nested in another statement
    // is not found.
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      PsiElement expression = child instanceof JSExpressionStatement ? ((JSExpressionStatement)child).getExpression() : null;
      if (!(expression instanceof JSCallExpression)) continue;
      JSCallExpression call = (JSCallExpression)expression;
      // The callee's whole text must be "define", so a qualified call such as "window.define" is
      // skipped.
      if (call.getMethodExpression() == null || !"define".equals(call.getMethodExpression().getText())) continue;
      // A string first argument names the module, so the call is not the file's default one.
      if (call.getArguments().length > 0 && call.getArguments()[0] instanceof JSLiteralExpression) continue;
      // The first unnamed "define" decides the result, even when it has no function argument and
      // null comes back.
      return JSAmdPsiUtil.getModuleFunction(call);
    }
    return null;
  }
}
