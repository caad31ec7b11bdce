// Stand-in for the host IDE's platform: base of blocks over a tree node; the sub-blocks are built once, on first use.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;

import java.util.List;

public abstract class AbstractBlock implements ASTBlock {
  public static final List<Block> EMPTY = List.of();
  protected final ASTNode myNode;
  private List<Block> mySubBlocks;

  /**
   * Wrap and alignment are dropped here; the platform's block keeps them.
   */
  protected AbstractBlock(ASTNode node, Wrap wrap, Alignment alignment) {
    myNode = node;
  }

  protected abstract List<Block> buildChildren();

  @Override public ASTNode getNode() { return myNode; }
  @Override public TextRange getTextRange() { return myNode.getTextRange(); }
  @Override public Indent getIndent() { return null; }

  @Override
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) mySubBlocks = buildChildren();
    return mySubBlocks;
  }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myNode.getElementType() + " " + getTextRange() + ")"; }
}
