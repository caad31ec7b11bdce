package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "break [label]".
 */
public interface JSBreakStatement extends JSStatementWithLabelReference {
}
