// Stand-in for the host IDE's platform: a token that is its own element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class LeafPsiElement extends LeafElement implements PsiElement {
  public LeafPsiElement(IElementType type, CharSequence text) { super(type, text); }

  @Override public ASTNode getNode() { return this; }
  @Override public PsiElement[] getChildren() { return PsiElement.EMPTY_ARRAY; }

  /** Puts a token of the same type with the new text in this one's place. */
  public LeafElement replaceWithText(String newText) {
    LeafElement newLeaf = com.intellij.lang.ASTFactory.leaf(getElementType(), newText);
    getTreeParent().replaceChild(this, newLeaf);
    return newLeaf;
  }

  @Override public String toString() { return "PsiElement(" + getElementType() + ")"; }
}
