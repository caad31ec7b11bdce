package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "catch (parameter) block".
 */
public interface JSCatchBlock extends JSElement {
  /**
   * The caught value's parameter; null when the catch declares none.
   */
  @Nullable
  JSParameter getParameter();
}
