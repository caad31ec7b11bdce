// Stand-in for the host IDE's platform: a visitor that walks the whole subtree.
package com.intellij.psi;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor {
  private boolean myStopped;

  @Override
  public void visitElement(PsiElement element) {
    // Recurses here, unlike the platform's iterative walk.
    for (PsiElement child = element.getFirstChild(); child != null && !myStopped; child = child.getNextSibling()) child.accept(this);
  }

  /** Ends the walk: no more elements are visited. */
  public void stopWalking() { myStopped = true; }
}
