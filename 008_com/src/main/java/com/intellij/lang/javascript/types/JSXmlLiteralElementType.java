package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a node of an element literal (E4X, JSX) that is its own element, as the host's XML
 * nodes are.
 */
public class JSXmlLiteralElementType extends IElementType implements ICompositeElementType {
  private final Function<IElementType, ASTNode> myFactory;

  public JSXmlLiteralElementType(@NotNull String debugName, @NotNull Function<IElementType, ASTNode> factory) {
    super(debugName, JavascriptLanguage.INSTANCE);
    myFactory = factory;
  }

  @Override
  public ASTNode createCompositeNode() {
    // Node creation is left to the factory, which receives this type, so the node it builds can
    // itself serve as the element.
    return myFactory.apply(this);
  }
}
