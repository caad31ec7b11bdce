package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable of TypeScript.
 */
public interface TypeScriptVariable extends com.intellij.lang.javascript.psi.JSVariable {
}
