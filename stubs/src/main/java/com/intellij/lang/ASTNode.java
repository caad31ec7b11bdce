// Stand-in for the host IDE's platform: a node of the syntax tree (composite, leaf or file node).
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface ASTNode extends UserDataHolder {
  ASTNode[] EMPTY_ARRAY = new ASTNode[0];

  IElementType getElementType();
  String getText();
  CharSequence getChars();
  boolean textContains(char c);
  int getStartOffset();
  int getTextLength();
  TextRange getTextRange();
  ASTNode getTreeParent();
  ASTNode getFirstChildNode();
  ASTNode getLastChildNode();
  ASTNode getTreeNext();
  ASTNode getTreePrev();
  /** The children whose type is in the filter, or all children for a null filter. */
  ASTNode[] getChildren(TokenSet filter);
  void addChild(ASTNode child);
  void addChild(ASTNode child, ASTNode anchorBefore);
  void addLeaf(IElementType leafType, CharSequence leafText, ASTNode anchorBefore);
  void removeChild(ASTNode child);
  void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep);
  void replaceChild(ASTNode oldChild, ASTNode newChild);
  void replaceAllChildrenToChildrenOf(ASTNode anotherParent);
  void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore);
  Object clone();
  ASTNode copyElement();
  ASTNode findLeafElementAt(int offset);
  ASTNode findChildByType(IElementType type);
  ASTNode findChildByType(IElementType type, ASTNode anchor);
  ASTNode findChildByType(TokenSet typesSet);
  ASTNode findChildByType(TokenSet typesSet, ASTNode anchor);
  PsiElement getPsi();
  <T extends PsiElement> T getPsi(Class<T> clazz);
}
