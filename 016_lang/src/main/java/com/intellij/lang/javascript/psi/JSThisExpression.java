package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "this".
 */
public interface JSThisExpression extends JSExpression, com.intellij.psi.PsiReference {
}
