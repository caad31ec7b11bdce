package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "for (init; condition; update) body".
 */
public interface JSForStatement extends JSLoopStatement {
}
