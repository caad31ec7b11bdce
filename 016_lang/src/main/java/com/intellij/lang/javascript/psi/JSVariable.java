package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declared variable (also a field, a parameter).
 */
public interface JSVariable extends JSElementBase, JSInitializerOwner {
  JSVariable[] EMPTY_ARRAY = new JSVariable[0];

  /** Whether it is declared with "const". */
  boolean isConst();

  /** Whether it is declared with "let" or "const" (block scoped). */
  boolean isLocal();
}
