package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type parameter.
 */
public interface TypeScriptTypeParameter extends com.intellij.lang.javascript.psi.JSNamedElement {
}
