package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "while (condition) body".
 */
public interface JSWhileStatement extends JSLoopStatement {
}
