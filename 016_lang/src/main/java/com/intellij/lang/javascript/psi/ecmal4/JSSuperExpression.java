package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "super".
 */
public interface JSSuperExpression extends com.intellij.lang.javascript.psi.JSExpression {
}
