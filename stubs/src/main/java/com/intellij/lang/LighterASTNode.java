// Stand-in for the host IDE's platform: a light view of a node the builder has made (type and offsets).
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface LighterASTNode {
  IElementType getTokenType();
  int getStartOffset();
  int getEndOffset();
}
