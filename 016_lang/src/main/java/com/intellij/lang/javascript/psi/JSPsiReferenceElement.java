package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element that refers to something by a name written in it.
 */
public interface JSPsiReferenceElement extends JSElement {
  @Nullable
  PsiElement getReferenceNameElement();
}
