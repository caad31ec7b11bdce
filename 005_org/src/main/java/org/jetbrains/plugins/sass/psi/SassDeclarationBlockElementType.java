package org.jetbrains.plugins.sass.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.CssBlockImpl;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSLanguage;

/**
 * The type of a Sass block: the lines indented under a selector, a directive or a nested property. The Sass parser closes it as a
 * node (a CSS block); collapsed, it would be parsed by the Sass parser when first asked for its children.
 */
public class SassDeclarationBlockElementType extends ILazyParseableElementType implements ICompositeElementType {
  public SassDeclarationBlockElementType(@NotNull @NonNls String debugName) {
    super(debugName, SASSLanguage.INSTANCE);
  }

  @Override
  public ASTNode createCompositeNode() {
    // The node is a CSS block, so code written for CSS blocks works on Sass blocks as well.
    return new CssBlockImpl(this);
  }
}
