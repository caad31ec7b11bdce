package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element that refers to something by a name written in it.
 */
public interface JSPsiReferenceElement extends JSElement {
  /**
   * The token holding the referenced name; null when the name is missing, as in incomplete code.
   */
  @Nullable
  PsiElement getReferenceNameElement();

  /** The name referred to, or null. */
  @Nullable
  String getReferenceName();

  /** What the name may refer to (several for a name declared more than once). */
  com.intellij.psi.ResolveResult @NotNull [] multiResolve(boolean incompleteCode);
}
