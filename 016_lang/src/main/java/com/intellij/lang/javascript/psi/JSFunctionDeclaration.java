package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function declaration (a source element, as a statement is).
 */
public interface JSFunctionDeclaration extends JSFunction, JSSourceElement {
}
