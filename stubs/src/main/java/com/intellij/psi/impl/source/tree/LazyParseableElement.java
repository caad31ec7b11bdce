// Stand-in for the host IDE's platform: a node that holds its text and is parsed by its ILazyParseableElementType when its children are
// first asked for.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

public class LazyParseableElement extends CompositeElement {
  private CharSequence myText; // null once parsed

  public LazyParseableElement(ILazyParseableElementType type, CharSequence text) {
    super(type);
    myText = text;
  }

  private synchronized void ensureParsed() {
    if (myText == null) return;
    TreeElement child = (TreeElement)((ILazyParseableElementType)getElementType()).parseContents(this);
    myText = null;
    while (child != null) {
      TreeElement next = child.myNext;
      rawAddChild(child, null);
      child = next;
    }
    subtreeChanged();
  }

  @Override public CharSequence getChars() { CharSequence text = myText; return text != null ? text : super.getChars(); }
  @Override public int getTextLength() { CharSequence text = myText; return text != null ? text.length() : super.getTextLength(); }
  @Override public TreeElement getFirstChildNode() { ensureParsed(); return super.getFirstChildNode(); }
  @Override public TreeElement getLastChildNode() { ensureParsed(); return super.getLastChildNode(); }
  @Override public ASTNode findChildByType(TokenSet typesSet, ASTNode anchor) { ensureParsed(); return super.findChildByType(typesSet, anchor); }
  @Override public ASTNode findLeafElementAt(int offset) { ensureParsed(); return super.findLeafElementAt(offset); }
  @Override public void addChild(ASTNode child, ASTNode anchorBefore) { ensureParsed(); super.addChild(child, anchorBefore); }
}
