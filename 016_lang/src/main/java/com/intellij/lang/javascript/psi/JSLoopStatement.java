package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A loop.
 */
public interface JSLoopStatement extends JSStatement {
  @Nullable
  JSStatement getBody();
}
