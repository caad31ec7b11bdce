package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "name: T" in an object type.
 */
public interface TypeScriptPropertySignature extends TypeScriptTypeMember, com.intellij.lang.javascript.psi.JSNamedElement {
}
