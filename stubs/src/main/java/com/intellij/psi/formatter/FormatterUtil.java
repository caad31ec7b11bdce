// Stand-in for the host IDE's platform: helpers of formatters over tree nodes.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.TokenType;

public final class FormatterUtil {
  private FormatterUtil() { }

  /** The nearest earlier sibling that is not white space, or null. */
  public static ASTNode getPreviousNonWhitespaceSibling(ASTNode node) {
    ASTNode previous = node.getTreePrev();
    while (previous != null && (previous.getElementType() == TokenType.WHITE_SPACE || previous.getText().trim().isEmpty())) {
      previous = previous.getTreePrev();
    }
    return previous;
  }
}
