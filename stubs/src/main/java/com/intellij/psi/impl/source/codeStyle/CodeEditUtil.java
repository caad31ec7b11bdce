// Stand-in for the host IDE's platform: tree edits made by code-style processors (here: the tree's own replace and remove).
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;

public final class CodeEditUtil {
  private CodeEditUtil() { }

  public static void replaceChild(ASTNode parent, ASTNode oldChild, ASTNode newChild) {
    parent.replaceChild(oldChild, newChild);
  }

  public static void removeChild(ASTNode parent, ASTNode child) {
    parent.removeChild(child);
  }
}
