package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A member of an object type or interface.
 */
public interface TypeScriptTypeMember extends com.intellij.lang.javascript.psi.JSElement {
}
