package org.jetbrains.plugins.sass.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.psi.SassScssFunctionBodyImpl;

/**
 * The type of a Sass function body (the lines indented under @function), whose node is the function body element.
 */
public class SassFunctionBodyElementType extends ILazyParseableElementType implements ICompositeElementType {
  public SassFunctionBodyElementType(@NotNull @NonNls String debugName) {
    super(debugName, SASSLanguage.INSTANCE);
  }

  @Override
  public ASTNode createNode(CharSequence text) {
    // The text is the collapsed body when it is parsed lazily.
    return new SassScssFunctionBodyImpl(this, text);
  }

  @Override
  public ASTNode createCompositeNode() {
    // Built with no text: the node is made by the parser from the tokens around it, not from a
    // collapsed body.
    return createNode(null);
  }
}
