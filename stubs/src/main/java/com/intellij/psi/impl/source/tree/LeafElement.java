// Stand-in for the host IDE's platform: a leaf of the syntax tree (a token) holding its text.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public abstract class LeafElement extends TreeElement {
  private CharSequence myText;

  protected LeafElement(IElementType type, CharSequence text) {
    super(type);
    myText = text;
  }

  @Override public CharSequence getChars() { return myText; }
  @Override public String getText() { return myText.toString(); }
  @Override public int getTextLength() { return myText.length(); }
  @Override public ASTNode getFirstChildNode() { return null; }
  @Override public ASTNode getLastChildNode() { return null; }
  @Override public ASTNode findLeafElementAt(int offset) { return this; }
  @Override public PsiElement getPsi() { return this instanceof PsiElement ? (PsiElement)this : null; }

  /** Changes the token's text in place. */
  public void rawReplaceWithText(String newText) {
    myText = newText;
    if (getTreeParent() != null) getTreeParent().subtreeChanged();
  }

  @Override public void addChild(ASTNode child, ASTNode anchorBefore) { throw leaf(); }
  @Override public void addLeaf(IElementType leafType, CharSequence leafText, ASTNode anchorBefore) { throw leaf(); }
  @Override public void removeChild(ASTNode child) { throw leaf(); }
  @Override public void replaceChild(ASTNode oldChild, ASTNode newChild) { throw leaf(); }

  private UnsupportedOperationException leaf() { return new UnsupportedOperationException("A leaf has no children: " + this); }
}
