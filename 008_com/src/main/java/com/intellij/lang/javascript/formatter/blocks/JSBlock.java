package com.intellij.lang.javascript.formatter.blocks;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.formatter.JSBlockContext;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block of the JavaScript formatting model over a tree node: its sub-blocks come from the dialect's sub-block visitor, the spacing
 * between two of them from the dialect's spacing processor.
 */
public class JSBlock implements ASTBlock {
  private final ASTNode myNode;
  private final Alignment myAlignment;
  private final Indent myIndent;
  private final Wrap myWrap;
  private final JSBlockContext myContext;
  private final ASTNodeBasedAlignmentFactory myChildrenAlignmentFactory;
  private List<Block> mySubBlocks;

  /**
   * A null child alignment factory makes the sub-block visitor use the context's local factory for
   * the children.
   */
  public JSBlock(@NotNull ASTNode node, @Nullable Alignment alignment, @Nullable Indent indent, @Nullable Wrap wrap,
                 @NotNull JSBlockContext context, @Nullable ASTNodeBasedAlignmentFactory childrenAlignmentFactory) {
    myNode = node;
    myAlignment = alignment;
    myIndent = indent;
    myWrap = wrap;
    myContext = context;
    myChildrenAlignmentFactory = childrenAlignmentFactory;
  }

  @Override
  public ASTNode getNode() { return myNode; }

  @Override
  public TextRange getTextRange() { return myNode.getTextRange(); }

  @Override
  public Indent getIndent() { return myIndent; }

  @Override
  public Alignment getAlignment() { return myAlignment; }

  public Wrap getWrap() { return myWrap; }

  @Override
  public List<Block> getSubBlocks() {
    // Sub-blocks are built on the first request and cached. Later calls return the same list, even
    // if the tree has changed since.
    if (mySubBlocks == null) mySubBlocks = myContext.createSubBlockVisitor(this, myChildrenAlignmentFactory).getBlocks();
    return mySubBlocks;
  }

  @Override
  public Spacing getSpacing(Block child1, Block child2) {
    // Spacing is given only between tree-backed blocks. For any other pair, null leaves the
    // spacing to the formatting engine.
    if (!(child1 instanceof ASTBlock) || !(child2 instanceof ASTBlock)) return null;
    // A new spacing processor is made for every pair. It sees the parent node and both child
    // nodes.
    return myContext.createSpacingProcessor(myNode, ((ASTBlock)child1).getNode(), ((ASTBlock)child2).getNode()).getResult();
  }

  @Override
  public String toString() { return "JSBlock(" + myNode.getElementType() + " " + getTextRange() + ")"; }
}
