// Stand-in for the host IDE's platform: a reference from an element (a range of its text) to what it names.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();
  TextRange getRangeInElement();
  PsiElement resolve();
  String getCanonicalText();
  PsiElement handleElementRename(String newElementName) throws IncorrectOperationException;
  PsiElement bindToElement(PsiElement element) throws IncorrectOperationException;
  boolean isReferenceTo(PsiElement element);
  default Object[] getVariants() { return new Object[0]; }
  boolean isSoft();
  default TextRange getAbsoluteRange() { return getRangeInElement().shiftRight(getElement().getTextRange().getStartOffset()); }
}
