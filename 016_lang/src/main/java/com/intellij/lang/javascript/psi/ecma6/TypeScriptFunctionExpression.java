package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function expression of TypeScript.
 */
public interface TypeScriptFunctionExpression extends TypeScriptFunction, com.intellij.lang.javascript.psi.JSFunctionExpression {
}
