package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "[key: K]: T".
 */
public interface TypeScriptIndexSignature extends TypeScriptTypeMember {
}
