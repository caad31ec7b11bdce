package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "name" (with a default) in an object pattern.
 */
public interface JSDestructuringShorthandedProperty extends JSDestructuringProperty {
}
