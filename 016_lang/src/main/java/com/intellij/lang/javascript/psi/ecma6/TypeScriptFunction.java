package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function of TypeScript.
 */
public interface TypeScriptFunction extends com.intellij.lang.javascript.psi.JSFunction {
}
