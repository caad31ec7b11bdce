// Stand-in for the host IDE's platform: a made-up element of a file that has a name (and may be renamed by its owner).
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class RenameableFakePsiElement extends FakePsiElement {
  private final PsiElement myParent;

  protected RenameableFakePsiElement(PsiElement parent) { myParent = parent; }

  @Override public PsiElement getParent() { return myParent; }

  @Override
  public PsiFile getContainingFile() { return myParent == null ? null : myParent.getContainingFile(); }

  @Override public abstract String getName();
}
