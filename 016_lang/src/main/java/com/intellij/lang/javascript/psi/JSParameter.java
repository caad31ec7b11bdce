package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function's parameter.
 */
public interface JSParameter extends JSVariable, JSParameterListElement {
  /**
   * Both supertypes give a default; this picks the variable's own initializer check over
   * isOptional().
   */
  @Override
  default boolean hasInitializer() {
    return JSVariable.super.hasInitializer();
  }
}
