package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.FormattingMode;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The alignments of children decided by their parent alone, one factory for a formatting pass: the branches of conditional
 * expressions; other parents give none.
 */
public class JSLocalAlignmentFactory implements ASTNodeBasedAlignmentFactory {
  protected final CommonCodeStyleSettings myCommonSettings;
  protected final FormattingMode myFormattingMode;
  private final JSConditionalExpressionAlignmentFactory myConditionalAlignmentFactory;

  public JSLocalAlignmentFactory(@NotNull CommonCodeStyleSettings commonSettings, FormattingMode formattingMode) {
    myCommonSettings = commonSettings;
    myFormattingMode = formattingMode;
    // The operand types are empty, so only the "?" and ":" tokens are aligned, never the branch
    // operands.
    myConditionalAlignmentFactory = new JSConditionalExpressionAlignmentFactory(commonSettings, TokenSet.EMPTY);
  }

  @Override
  @Nullable
  public Alignment getAlignment(@NotNull ASTNode child) {
    ASTNode parent = child.getTreeParent();
    // The file's root node has no parent and so gets no alignment.
    return parent == null ? null : getAlignment(parent, child);
  }

  /**
   * This is the hook for parent-based alignment. The base class handles only conditional
   * expressions.
   */
  @Nullable
  protected Alignment getAlignment(@NotNull ASTNode parent, @NotNull ASTNode child) {
    if (parent.getElementType() == JSElementTypes.CONDITIONAL_EXPRESSION) {
      return myConditionalAlignmentFactory.getAlignment(child);
    }
    return null;
  }
}
