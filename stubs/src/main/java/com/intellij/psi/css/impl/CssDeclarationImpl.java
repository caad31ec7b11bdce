// Stand-in for the host IDE's CSS plug-in: a declaration: a property name, a colon and a value.
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.tree.IElementType;

public class CssDeclarationImpl extends CssElementImpl implements CssDeclaration {
  public CssDeclarationImpl(IElementType type) { super(type); }

  @Override
  public PsiElement getPropertyNameElement() {
    ASTNode first = getFirstChildNode();
    return first != null && first.getElementType() == CssElementTypes.CSS_IDENT ? first.getPsi() : null;
  }

  @Override
  public String getPropertyName() {
    PsiElement name = getPropertyNameElement();
    return name == null ? "" : name.getText();
  }

  @Override
  public CssTermList getValue() { return findChildByClass(CssTermList.class); }
}
