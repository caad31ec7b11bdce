// Stand-in for the host IDE's platform: a token type that makes its own leaves (often leaves with references of their own).
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;

public interface ILeafElementType {
  ASTNode createLeafNode(CharSequence leafText);
}
