// Stand-in for the host IDE's platform: a block of the formatting model: a range of text with its sub-blocks, its indent,
// and the spacing it wants between two of its sub-blocks.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public interface Block {
  TextRange getTextRange();
  List<Block> getSubBlocks();
  Indent getIndent();
  /** The spacing between two adjacent sub-blocks (child1 may be null for the first); null leaves the text between them as it is. */
  Spacing getSpacing(Block child1, Block child2);
  /** Blocks sharing an alignment that start a line begin in the column of the first of them (null: not aligned). */
  default Alignment getAlignment() { return null; }
}
