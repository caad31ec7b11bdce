package org.jetbrains.plugins.less;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.impl.LessCompositeNodes;

/**
 * A LESS node type. Its nodes are made by the type: most of them are their own elements (see LessCompositeNodes).
 */
public class LESSElementType extends IElementType implements ICompositeElementType {
  public LESSElementType(@NotNull @NonNls String debugName) {
    super(debugName, LESSLanguage.INSTANCE);
  }

  /**
   * LESSTokenType extends this class, so token types naming nodes also get their composite nodes
   * from LessCompositeNodes.
   */
  @Override
  public ASTNode createCompositeNode() {
    return LessCompositeNodes.create(this);
  }
}
