package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/**
 * A visitor that visits every element under the one it starts with; a visit method that does not call the
 * element's children's visits stops the walk below that element.
 */
public class JSRecursiveWalkingElementVisitor extends JSElementVisitor {
  private boolean myStopped;

  /** Ends the walk: no further element is visited. */
  public void stopWalking() {
    myStopped = true;
  }

  @Override
  public void visitElement(PsiElement element) {
    // The flag is checked before each sibling, so after stopWalking every level still on the stack
    // skips its remaining children.
    for (PsiElement child = element.getFirstChild(); child != null && !myStopped; child = child.getNextSibling()) {
      child.accept(this);
    }
  }
}
