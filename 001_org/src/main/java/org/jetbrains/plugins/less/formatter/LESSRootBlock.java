package org.jetbrains.plugins.less.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;

/**
 * The root block of a LESS file: as in CSS, and a line comment is always followed by a line break.
 */
public class LESSRootBlock extends CssFormattingModelBuilder.CssRootBlock {
  public LESSRootBlock(ASTNode node, int maxPropertyLength, CssFormattingModelBuilder.CssFormattingExtension e) {
    super(node, maxPropertyLength, e);
  }

  @Override
  public Spacing getSpacing(Block child1, Block child2) {
    // A "//" comment runs to the line end, so anything kept on its line would become comment text;
    // the next block always starts after one line break.
    if (child1 != null && myExtension.isLineComment(typeOf(child1))) {
      return Spacing.createSpacing(0, 0, 1, true, getKeepBlankLines());
    }
    return super.getSpacing(child1, child2);
  }
}
