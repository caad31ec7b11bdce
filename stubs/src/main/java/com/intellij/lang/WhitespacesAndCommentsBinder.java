// Stand-in for the host IDE's platform: decides where a node's edge lies among the white space and comments next to it.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import java.util.List;

public interface WhitespacesAndCommentsBinder {
  /** The text of the token at an index of the list. */
  interface TokenTextGetter {
    CharSequence get(int i);
  }

  /**
   * The edge's place among the white space and comment tokens next to it, as an index of the list:
   * 0 before all of them, tokens.size() after all of them (a left edge's tokens precede the node's
   * first token, a right edge's follow its last).
   */
  int getEdgePosition(List<? extends IElementType> tokens, boolean atStreamEdge, TokenTextGetter getter);
}
