package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "<A, B>".
 */
public interface TypeScriptTypeArgumentList extends com.intellij.lang.javascript.psi.JSElement {
  /**
   * In source order: "<A, B>" gives two elements.
   */
  @NotNull
  TypeScriptType[] getTypeArguments();
}
