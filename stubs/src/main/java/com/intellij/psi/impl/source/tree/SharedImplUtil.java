// Stand-in for the host IDE's platform: helpers shared by tree nodes.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;

public final class SharedImplUtil {
  private SharedImplUtil() { }

  /** The root node of the node's file, or null when the node is in no file. */
  public static FileElement findFileElement(ASTNode node) {
    ASTNode root = node;
    while (root != null && root.getTreeParent() != null) root = root.getTreeParent();
    return root instanceof FileElement ? (FileElement)root : null;
  }
}
