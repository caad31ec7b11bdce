package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter of a TypeScript function.
 */
public interface TypeScriptParameter extends com.intellij.lang.javascript.psi.JSParameter {
}
