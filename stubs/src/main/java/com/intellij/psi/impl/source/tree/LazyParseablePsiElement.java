// Stand-in for the host IDE's platform: a node that is its own element and is parsed when its children are first asked for.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

public class LazyParseablePsiElement extends LazyParseableElement implements PsiElement {
  public LazyParseablePsiElement(IElementType type, CharSequence buffer) { super((ILazyParseableElementType)type, buffer); }

  @Override public ASTNode getNode() { return this; }
  @Override protected PsiElement createPsi() { return this; }
  @Override public String toString() { return getClass().getSimpleName() + "(" + getElementType() + ")"; }
}
