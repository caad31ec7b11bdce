// Stand-in for the host IDE's platform: helpers over the syntax tree's nodes.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.Nullable;

public final class TreeUtil {
  private TreeUtil() { }

  /** The nearest ancestor whose type is in the set, or null. */
  @Nullable
  public static ASTNode findParent(@Nullable ASTNode element, com.intellij.psi.tree.IElementType type) {
    return findParent(element, TokenSet.create(type));
  }

  public static ASTNode findParent(@Nullable ASTNode element, TokenSet types) {
    for (ASTNode parent = element == null ? null : element.getTreeParent(); parent != null; parent = parent.getTreeParent()) {
      if (types.contains(parent.getElementType())) return parent;
    }
    return null;
  }

  /** The node itself or its nearest following sibling whose type is in the set, or null. */
  @Nullable
  /** The node or the first node before it of the type, or null. */
  public static ASTNode findSiblingBackward(@Nullable ASTNode start, com.intellij.psi.tree.IElementType type) {
    for (ASTNode node = start; node != null; node = node.getTreePrev()) {
      if (node.getElementType() == type) return node;
    }
    return null;
  }

  public static ASTNode findSibling(@Nullable ASTNode start, com.intellij.psi.tree.IElementType type) {
    return findSibling(start, TokenSet.create(type));
  }

  public static ASTNode findSibling(@Nullable ASTNode start, TokenSet types) {
    for (ASTNode node = start; node != null; node = node.getTreeNext()) {
      if (types.contains(node.getElementType())) return node;
    }
    return null;
  }

  /** The leaf just before the node in the tree (climbing to the parents' previous siblings), or null. */
  @Nullable
  /** The node, or the first before it that is none of the types (white space, comments); null when none is left. */
  public static ASTNode skipElementsBack(@Nullable ASTNode node, TokenSet types) {
    while (node != null && types.contains(node.getElementType())) node = node.getTreePrev();
    return node;
  }

  public static ASTNode prevLeaf(@Nullable ASTNode node) {
    ASTNode n = node;
    while (n != null && n.getTreePrev() == null) n = n.getTreeParent();
    if (n == null) return null;
    n = n.getTreePrev();
    while (n.getLastChildNode() != null) n = n.getLastChildNode();
    return n;
  }

  /** The leaf just after the node in the tree, or null. */
  @Nullable
  public static ASTNode nextLeaf(@Nullable ASTNode node) {
    ASTNode n = node;
    while (n != null && n.getTreeNext() == null) n = n.getTreeParent();
    if (n == null) return null;
    n = n.getTreeNext();
    while (n.getFirstChildNode() != null) n = n.getFirstChildNode();
    return n;
  }

  /** The file node at the top of the node's tree, or null when the tree has none. */
  @Nullable
  public static FileElement getFileElement(TreeElement element) {
    ASTNode top = element;
    while (top.getTreeParent() != null) top = top.getTreeParent();
    return top instanceof FileElement ? (FileElement)top : null;
  }
}
