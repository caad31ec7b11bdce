package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration with a name.
 */
public interface JSNamedElement extends com.intellij.psi.PsiNamedElement, JSElement {
  @Nullable
  PsiElement getNameIdentifier();
}
