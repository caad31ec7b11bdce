// Stand-in for the host IDE's platform: decides how many of the white space and comment tokens at a node's edge go inside the node.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import java.util.List;

public interface WhitespacesAndCommentsBinder {
  interface TokenTextGetter {
    CharSequence get(int i);
  }

  /** Returns how many of the tokens (0..size) stay before the edge: 0 for all inside a start edge, size for all outside. */
  int getEdgePosition(List<? extends IElementType> tokens, boolean atStreamEdge, TokenTextGetter getter);
}
