package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type written in TypeScript (or Flow).
 */
public interface TypeScriptType extends JSTypeDeclaration {
}
