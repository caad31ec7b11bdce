package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * AMD modules: "define([deps], function (...) {...})" and "require([deps], function (...) {...})".
 */
public final class JSAmdPsiUtil {
  private JSAmdPsiUtil() { }

  /** Whether the call is "define(...)" or "require([...], ...)". */
  public static boolean isAmdCall(@Nullable PsiElement element) {
    if (!(element instanceof JSCallExpression)) return false;
    JSExpression method = ((JSCallExpression)element).getMethodExpression();
    if (method == null) return false;
    String name = method.getText();
    // "&&" binds tighter than "||", so every "define" counts. "require" counts only with at least
    // two arguments, which sets it apart from CommonJS "require('x')".
    return "define".equals(name) || "require".equals(name) && ((JSCallExpression)element).getArguments().length > 1;
  }

  /** Whether the element is inside the module function (or the dependency list) of an AMD call. */
  public static boolean isWithinAmdModule(@NotNull PsiElement element) {
    // The walk stops at the file, so only enclosing calls within it are checked.
    for (PsiElement e = element.getParent(); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      // Any argument of an AMD call counts, including the dependency array, not just the module
      // function.
      if (e instanceof JSArgumentList && isAmdCall(e.getParent())) return true;
    }
    return false;
  }

  /** The module function of an AMD call (its last function argument), or null. */
  @Nullable
  public static JSFunctionExpression getModuleFunction(@NotNull JSCallExpression call) {
    JSExpression[] arguments = call.getArguments();
    // The scan runs from the end, so "define('m', ['a'], function () {})" yields the trailing
    // function.
    for (int i = arguments.length - 1; i >= 0; i--) {
      if (arguments[i] instanceof JSFunctionExpression) return (JSFunctionExpression)arguments[i];
    }
    return null;
  }

  /** The module name a dependency names, unquoted, with "/" separators and without a ".js" extension. */
  @NotNull
  public static String unifyModuleName(@NotNull JSLiteralExpression reference) {
    Object value = reference.getValue();
    // A literal whose value is not a string falls back to its raw text, quotes included.
    String name = value instanceof String ? (String)value : reference.getText();
    name = name.replace('\\', '/');
    return name.endsWith(".js") ? name.substring(0, name.length() - 3) : name;
  }
}
