// Stand-in for the host IDE's platform: a visitor that walks the whole subtree.
package com.intellij.psi;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) child.accept(this);
  }
}
