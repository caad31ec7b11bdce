// Stand-in for the host IDE's platform: an element that is in no tree (made up to stand for something, such as a column a query
// gives); it lives under its parent element.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;

public abstract class FakePsiElement extends PsiElementBase implements PsiNamedElement {
  @Override
  public abstract PsiElement getParent();

  @Override
  public PsiFile getContainingFile() {
    PsiElement parent = getParent();
    return parent == null ? null : parent.getContainingFile();
  }

  @Override public PsiElement getFirstChild() { return null; }
  @Override public PsiElement getLastChild() { return null; }
  @Override public PsiElement getNextSibling() { return null; }
  @Override public PsiElement getPrevSibling() { return null; }
  @Override public PsiElement[] getChildren() { return PsiElement.EMPTY_ARRAY; }
  @Override public String getText() { return null; }
  @Override public int getTextOffset() { return 0; }
  @Override public boolean isValid() { PsiElement parent = getParent(); return parent == null || parent.isValid(); }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException { throw new IncorrectOperationException("Cannot rename " + this); }
}
