// Stand-in for the host IDE's platform: an element with a name that can be changed.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

public interface PsiNamedElement extends PsiElement {
  PsiNamedElement[] EMPTY_ARRAY = new PsiNamedElement[0];

  String getName();
  PsiElement setName(String name) throws IncorrectOperationException;
}
