package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The intention turning a named function declaration into a function expression (only what its users call). */
public class JSNamedToFunctionExpressionIntention {
  /** The named function declaration whose header (before its body) holds the element, else null. */
  @Nullable
  public static JSFunction getFunction(@NotNull PsiElement element) {
    // false: the element may itself be the function.
    JSFunction function = PsiTreeUtil.getParentOfType(element, JSFunction.class, false);
    // Function expressions and functions without a name are not declarations to convert.
    if (function == null || function instanceof JSFunctionExpression || function.getName() == null) return null;
    PsiElement block = function.getBlock();
    // At or past the body's start is inside the body; a function without a body accepts any place.
    if (block != null && element.getTextRange().getStartOffset() >= block.getTextRange().getStartOffset()) return null;
    return function;
  }
}
