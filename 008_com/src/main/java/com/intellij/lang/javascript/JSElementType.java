package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a node of the JavaScript tree that has no stub: it makes the node, which is its own
 * element.
 */
public class JSElementType extends IElementType implements ICompositeElementType {
  /**
   * The factory gets this type, so one factory can serve several types, as JSExpressionImpl does
   * for three in JSElementTypes.
   */
  private final Function<IElementType, ? extends ASTNode> myFactory;

  public JSElementType(@NotNull String debugName) {
    // With no factory given, the node is a plain JSElementImpl.
    this(debugName, JSElementImpl::new);
  }

  public JSElementType(@NotNull String debugName, @NotNull Function<IElementType, ? extends ASTNode> factory) {
    super(debugName, JavascriptLanguage.INSTANCE);
    myFactory = factory;
  }

  @Override
  public ASTNode createCompositeNode() {
    // A new node on every call.
    return myFactory.apply(this);
  }
}
