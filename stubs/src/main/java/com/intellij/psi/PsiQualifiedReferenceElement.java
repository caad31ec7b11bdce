// Stand-in for the host IDE's platform: an element that is a reference with an optional qualifier.
package com.intellij.psi;

public interface PsiQualifiedReferenceElement extends PsiElement {
  PsiElement getQualifier();
}
