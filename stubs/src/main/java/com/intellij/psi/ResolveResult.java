// Stand-in for the host IDE's platform: one element a reference resolves to.
package com.intellij.psi;

public interface ResolveResult {
  ResolveResult[] EMPTY_ARRAY = new ResolveResult[0];

  PsiElement getElement();
  boolean isValidResult();
}
