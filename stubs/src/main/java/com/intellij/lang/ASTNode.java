// Stand-in for the host IDE's platform: a node of the syntax tree (composite, leaf or file node).
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface ASTNode extends UserDataHolder {
  IElementType getElementType();
  String getText();
  CharSequence getChars();
  int getStartOffset();
  int getTextLength();
  TextRange getTextRange();
  ASTNode getTreeParent();
  ASTNode getFirstChildNode();
  ASTNode getLastChildNode();
  ASTNode getTreeNext();
  ASTNode getTreePrev();
  void addChild(ASTNode child, ASTNode anchorBefore);

  /** Adds the node as the last child. */
  default void addChild(ASTNode child) { addChild(child, null); }

  /** Moves firstChild and its following siblings, up to (not including) firstChildToNotAdd, before anchorBefore (at the end when null). */
  default void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) {
    for (ASTNode child = firstChild; child != null && child != firstChildToNotAdd; ) {
      ASTNode next = child.getTreeNext();
      addChild(child, anchorBefore);
      child = next;
    }
  }
  void addLeaf(IElementType leafType, CharSequence leafText, ASTNode anchorBefore);
  void removeChild(ASTNode child);
  void replaceChild(ASTNode oldChild, ASTNode newChild);
  Object clone();
  ASTNode copyElement();
  ASTNode findLeafElementAt(int offset);
  ASTNode findChildByType(IElementType type);
  ASTNode findChildByType(IElementType type, ASTNode anchor);
  ASTNode findChildByType(TokenSet typesSet);
  ASTNode findChildByType(TokenSet typesSet, ASTNode anchor);
  PsiElement getPsi();

  /** The element, as the class asked for (a ClassCastException when it is not one). */
  default <T extends PsiElement> T getPsi(Class<T> clazz) { return clazz.cast(getPsi()); }

  /** The children whose types the filter holds (all children when it is null). */
  default ASTNode[] getChildren(TokenSet filter) {
    java.util.List<ASTNode> result = new java.util.ArrayList<>();
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(new ASTNode[0]);
  }
}
