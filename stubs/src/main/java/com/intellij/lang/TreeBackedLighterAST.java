// Stand-in for the host IDE's platform: the light view of a parsed file's AST: each light node stands for an AST node (equal
// light nodes stand for the same node); a leaf of the AST is a token.
package com.intellij.lang;

import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class TreeBackedLighterAST extends LighterAST {
  private final FileASTNode myRoot;

  public TreeBackedLighterAST(FileASTNode root) { myRoot = root; }

  @Override
  public LighterASTNode getRoot() { return wrap(myRoot); }

  @Override
  public LighterASTNode getParent(LighterASTNode node) {
    ASTNode parent = unwrap(node).getTreeParent();
    return parent == null ? null : wrap(parent);
  }

  @Override
  public List<LighterASTNode> getChildren(LighterASTNode node) {
    List<LighterASTNode> result = new ArrayList<>();
    for (ASTNode child = unwrap(node).getFirstChildNode(); child != null; child = child.getTreeNext()) result.add(wrap(child));
    return result;
  }

  /** The AST node a light node of this view stands for. */
  public static ASTNode unwrap(LighterASTNode node) { return ((NodeWrapper)node).myNode; }

  public static LighterASTNode wrap(ASTNode node) { return node instanceof LeafElement ? new TokenWrapper(node) : new NodeWrapper(node); }

  private static class NodeWrapper implements LighterASTNode {
    final ASTNode myNode;

    NodeWrapper(ASTNode node) { myNode = node; }

    @Override public IElementType getTokenType() { return myNode.getElementType(); }
    @Override public int getStartOffset() { return myNode.getStartOffset(); }
    @Override public int getEndOffset() { return myNode.getStartOffset() + myNode.getTextLength(); }
    @Override public boolean equals(Object o) { return o instanceof NodeWrapper && ((NodeWrapper)o).myNode == myNode; }
    @Override public int hashCode() { return System.identityHashCode(myNode); }
    @Override public String toString() { return myNode.getElementType() + "[" + getStartOffset() + "," + getEndOffset() + "]"; }
  }

  private static final class TokenWrapper extends NodeWrapper implements LighterASTTokenNode {
    TokenWrapper(ASTNode node) { super(node); }

    @Override public CharSequence getText() { return myNode.getChars(); }
  }
}
