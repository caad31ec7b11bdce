/*
 * Turns any call-like expression into a JSCallItem whose PSI context is the expression itself and
 * whose callee is null unless an implementation supplies one.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSCallLikeExpression extends JSExpression, JSCallItem {

  @Nullable
  default JSExpression getMethodExpression() {
    return null;
  }

  @Override
  default @NotNull PsiElement getPsiContext() {
    return this;
  }
}
