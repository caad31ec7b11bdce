package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "tag`text`".
 */
public interface ES6TaggedTemplateExpression extends com.intellij.lang.javascript.psi.JSCallLikeExpression {
  /** The tag function expression. */
  @Nullable
  com.intellij.lang.javascript.psi.JSExpression getTag();

  /** The template after the tag. */
  @Nullable
  JSStringTemplateExpression getTemplateExpression();

}
