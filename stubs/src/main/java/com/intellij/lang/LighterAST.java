// Stand-in for the host IDE's platform: a light view of a file's tree (the view indexers read): the root, and each node's parent
// and children.
package com.intellij.lang;

import java.util.List;

public abstract class LighterAST {
  public abstract LighterASTNode getRoot();

  /** The parent, or null for the root. */
  public abstract LighterASTNode getParent(LighterASTNode node);

  /** The children in order, tokens (LighterASTTokenNode) and nodes alike; none for a token. */
  public abstract List<LighterASTNode> getChildren(LighterASTNode node);
}
