package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "[expression]" as a property name.
 */
public interface ES6ComputedName extends com.intellij.lang.javascript.psi.JSElement {
  @Nullable
  com.intellij.lang.javascript.psi.JSExpression getExpression();
}
