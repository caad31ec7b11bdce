// Stand-in for the host IDE's CSS plug-in: the type of a CSS token or node. A type given a node factory makes its own nodes (the
// CSS elements are nodes that are their own elements); the others make plain nodes.
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILeafElementType;

import java.util.function.Function;

public class CssElementType extends IElementType implements ICompositeElementType, ILeafElementType {
  private final Function<IElementType, ? extends ASTNode> myFactory;

  public CssElementType(String debugName) { this(debugName, CSSLanguage.INSTANCE, null); }

  public CssElementType(String debugName, Language language) { this(debugName, language, null); }

  public CssElementType(String debugName, Function<IElementType, ? extends ASTNode> factory) { this(debugName, CSSLanguage.INSTANCE, factory); }

  public CssElementType(String debugName, Language language, Function<IElementType, ? extends ASTNode> factory) {
    super(debugName, language);
    myFactory = factory;
  }

  @Override
  public ASTNode createCompositeNode() { return myFactory != null ? myFactory.apply(this) : new CompositeElement(this); }

  /** A token of this type is a CSS token (which contributors may give references). */
  @Override
  public ASTNode createLeafNode(CharSequence leafText) { return new CssTokenImpl(this, leafText); }
}
