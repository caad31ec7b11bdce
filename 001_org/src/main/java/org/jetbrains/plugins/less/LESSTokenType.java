package org.jetbrains.plugins.less;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.impl.LessCompositeNodes;

/**
 * A LESS token type. A few of them also name nodes (the guard of a mixin, a namespaced mixin call), whose nodes are made as those of
 * LESSElementType.
 */
public class LESSTokenType extends IElementType implements ICompositeElementType {
  public LESSTokenType(@NotNull @NonNls String debugName) {
    super(debugName, LESSLanguage.INSTANCE);
  }

  @Override
  public ASTNode createCompositeNode() {
    return LessCompositeNodes.create(this);
  }
}
