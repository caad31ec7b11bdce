package org.jetbrains.plugins.less.formatter;

import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;

/**
 * A mixin definition, formatted as a ruleset: the name and parameters, the guard, and the block.
 */
public class LESSMixinBlock extends LESSRulesetBlock {
  /**
   * Built as a ruleset block, so a mixin's body indents and aligns properties like a ruleset's.
   */
  public LESSMixinBlock(ASTNode node, Indent indent, int maxPropertyLength, CssFormattingModelBuilder.CssFormattingExtension e) {
    super(node, indent, maxPropertyLength, e, null);
  }
}
