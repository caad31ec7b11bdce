package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "@decorator".
 */
public interface ES6Decorator extends com.intellij.lang.javascript.psi.JSElement {
}
