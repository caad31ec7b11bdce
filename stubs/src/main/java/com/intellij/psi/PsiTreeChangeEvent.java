// Stand-in for the host IDE's platform: a change of an element tree: the file, the parent, and the child added, removed or
// replaced (old and new child).
package com.intellij.psi;

import java.util.EventObject;

public class PsiTreeChangeEvent extends EventObject {
  private final PsiFile myFile;
  private final PsiElement myParent;
  private final PsiElement myChild;
  private final PsiElement myOldChild;
  private final PsiElement myNewChild;

  public PsiTreeChangeEvent(PsiManager manager, PsiFile file, PsiElement parent, PsiElement child, PsiElement oldChild, PsiElement newChild) {
    super(manager);
    myFile = file;
    myParent = parent;
    myChild = child;
    myOldChild = oldChild;
    myNewChild = newChild;
  }

  public PsiFile getFile() { return myFile; }
  public PsiElement getParent() { return myParent; }
  public PsiElement getChild() { return myChild; }
  public PsiElement getOldChild() { return myOldChild; }
  public PsiElement getNewChild() { return myNewChild; }
  public PsiElement getElement() { return myParent; }
}
