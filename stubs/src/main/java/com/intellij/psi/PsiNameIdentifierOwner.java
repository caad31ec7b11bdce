// Stand-in for the host IDE's platform: a named element that knows the token holding its name.
package com.intellij.psi;

public interface PsiNameIdentifierOwner extends PsiNamedElement {
  PsiElement getNameIdentifier();
}
