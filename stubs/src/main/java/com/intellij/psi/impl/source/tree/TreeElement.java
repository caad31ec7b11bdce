// Stand-in for the host IDE's platform: a node of the syntax tree: type, parent and siblings; removed nodes are no longer valid.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public abstract class TreeElement extends UserDataHolderBase implements ASTNode, Cloneable {
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  private final IElementType myType;
  private boolean myInvalid;

  protected TreeElement(IElementType type) { myType = type; }

  @Override public IElementType getElementType() { return myType; }

  /** Hands the node to the visitor; a walking visitor goes on down the node's subtree. */
  public void acceptTree(TreeElementVisitor visitor) {
    if (visitor instanceof RecursiveTreeElementWalkingVisitor) ((RecursiveTreeElementWalkingVisitor)visitor).walk(this);
    else if (this instanceof LeafElement) visitor.visitLeaf((LeafElement)this);
    else visitor.visitComposite((CompositeElement)this);
  }
  @Override public CompositeElement getTreeParent() { return myParent; }
  @Override public TreeElement getTreeNext() { return myNext; }
  @Override public TreeElement getTreePrev() { return myPrev; }
  @Override public String getText() { return getChars().toString(); }
  @Override public TextRange getTextRange() { return TextRange.from(getStartOffset(), getTextLength()); }

  @Override
  public int getStartOffset() { return myParent == null ? 0 : myParent.getStartOffset() + getStartOffsetInParent(); }

  public int getStartOffsetInParent() {
    int offset = 0;
    for (TreeElement prev = myPrev; prev != null; prev = prev.myPrev) offset += prev.getTextLength();
    return offset;
  }

  public boolean isValid() {
    for (TreeElement e = this; e != null; e = e.myParent) if (e.myInvalid) return false;
    return true;
  }

  void invalidate() { myInvalid = true; }

  @Override public ASTNode findChildByType(IElementType type) { return null; }
  @Override public ASTNode findChildByType(IElementType type, ASTNode anchor) { return null; }
  @Override public ASTNode findChildByType(TokenSet typesSet) { return null; }
  @Override public ASTNode findChildByType(TokenSet typesSet, ASTNode anchor) { return null; }

  /** A detached deep copy. */
  @Override
  public Object clone() {
    try {
      TreeElement copy = (TreeElement)super.clone();
      copy.myParent = null;
      copy.myNext = copy.myPrev = null;
      copy.myInvalid = false;
      copy.clearUserData();
      copy.clearCaches();
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  protected void clearCaches() { }

  @Override
  public ASTNode copyElement() { return (ASTNode)clone(); }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myType + ")"; }
}
