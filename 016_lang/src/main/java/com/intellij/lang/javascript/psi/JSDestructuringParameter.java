package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter written as a destructuring pattern.
 */
public interface JSDestructuringParameter extends JSParameterListElement, JSInitializerOwner {
}
