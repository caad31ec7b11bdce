// Stand-in for the host IDE's platform: an element type that makes its own inner nodes (often nodes that are their own elements).
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;

public interface ICompositeElementType {
  ASTNode createCompositeNode();
}
