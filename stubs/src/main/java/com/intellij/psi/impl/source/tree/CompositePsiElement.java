// Stand-in for the host IDE's platform: an inner node that is its own element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class CompositePsiElement extends CompositeElement implements PsiElement {
  protected CompositePsiElement(IElementType type) { super(type); }

  @Override public ASTNode getNode() { return this; }
  @Override protected PsiElement createPsi() { return this; }
  @Override public String toString() { return getClass().getSimpleName() + "(" + getElementType() + ")"; }
}
