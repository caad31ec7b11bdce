package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "type A = T".
 */
public interface TypeScriptTypeAlias extends com.intellij.lang.javascript.psi.JSElementBase, JSTypeDeclaration {
}
