package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "`text ${expression}`".
 */
public interface JSStringTemplateExpression extends com.intellij.lang.javascript.psi.JSExpression {
  /**
   * The ${...} expressions in order: for "`a${x}b${y}`" that is x, then y.
   */
  @NotNull
  com.intellij.lang.javascript.psi.JSExpression[] getArguments();

  /** The ranges (in the expression) of its string parts, between the backquotes and the arguments. */
  @NotNull
  com.intellij.openapi.util.TextRange[] getStringRanges();
}
