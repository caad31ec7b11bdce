package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "<T, U extends X>".
 */
public interface TypeScriptTypeParameterList extends com.intellij.lang.javascript.psi.JSElement {
}
