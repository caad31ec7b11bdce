package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "continue [label]".
 */
public interface JSContinueStatement extends JSStatementWithLabelReference {
}
