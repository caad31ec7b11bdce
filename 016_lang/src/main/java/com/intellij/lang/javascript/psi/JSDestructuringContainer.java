package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A destructuring pattern: an object "{...}" or an array "[...]".
 */
public interface JSDestructuringContainer extends JSElement {
}
