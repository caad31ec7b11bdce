package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.TokenSet;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * With ALIGN_MULTILINE_TERNARY_OPERATION on, the "?" and ":" of one conditional (and the operands of the given types that start
 * its branches' lines) begin in one column.
 */
public class JSConditionalExpressionAlignmentFactory implements ASTNodeBasedAlignmentFactory {
  private final CommonCodeStyleSettings myCommonSettings;
  private final TokenSet myOperandTypes;
  /**
   * There is one alignment per conditional node, keyed by the node. Entries live as long as the
   * factory.
   */
  private final Map<ASTNode, Alignment> myAlignments = new HashMap<>();

  public JSConditionalExpressionAlignmentFactory(@NotNull CommonCodeStyleSettings commonSettings, @NotNull TokenSet operandTypes) {
    myCommonSettings = commonSettings;
    myOperandTypes = operandTypes;
  }

  @Override
  @Nullable
  public Alignment getAlignment(@NotNull ASTNode child) {
    if (!myCommonSettings.ALIGN_MULTILINE_TERNARY_OPERATION) return null;
    ASTNode parent = child.getTreeParent();
    // The condition, which is the first child, is never aligned. A node without a parent gets no
    // alignment either.
    if (parent == null || child == parent.getFirstChildNode()) return null;
    if (child.getElementType() == JSTokenTypes.QUEST || child.getElementType() == JSTokenTypes.COLON ||
        myOperandTypes.contains(child.getElementType())) {
      // Every matching child of one conditional gets the same alignment object, so they share a
      // column.
      return myAlignments.computeIfAbsent(parent, node -> Alignment.createAlignment());
    }
    return null;
  }
}
