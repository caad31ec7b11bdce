package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field of a TypeScript class.
 */
public interface TypeScriptField extends com.intellij.lang.javascript.psi.JSField, TypeScriptVariable {
}
