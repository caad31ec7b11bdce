package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/**
 * A JavaScript visitor that goes down the whole tree: an element whose visit method is not overridden (or whose
 * override calls super) has its children visited in turn.
 */
public class JSRecursiveElementVisitor extends JSElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    // Each child's accept goes to its own visit method, which by default comes back here, so the
    // whole subtree is walked.
    element.acceptChildren(this);
  }
}
