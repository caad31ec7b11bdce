// Stand-in for the host IDE's platform: an inner node that is its own element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class CompositePsiElement extends CompositeElement implements PsiElement {
  protected CompositePsiElement(IElementType type) { super(type); }

  @Override public ASTNode getNode() { return this; }

  /** The element of the first child node of the type, or null. */
  protected PsiElement findPsiChildByType(IElementType type) {
    ASTNode node = findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  protected PsiElement findPsiChildByType(com.intellij.psi.tree.TokenSet types) {
    ASTNode node = findChildByType(types);
    return node == null ? null : node.getPsi();
  }
  @Override protected PsiElement createPsi() { return this; }
  @Override public String toString() { return getClass().getSimpleName() + "(" + getElementType() + ")"; }
}
