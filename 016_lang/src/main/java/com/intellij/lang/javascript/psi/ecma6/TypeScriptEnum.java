package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "enum E { ... }".
 */
public interface TypeScriptEnum extends com.intellij.lang.javascript.psi.ecmal4.JSClass {
}
