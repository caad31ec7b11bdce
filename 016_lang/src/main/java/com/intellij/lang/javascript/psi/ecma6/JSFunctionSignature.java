package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method or call signature of an object type.
 */
public interface JSFunctionSignature extends com.intellij.lang.javascript.psi.JSFunction, TypeScriptTypeMember {
}
