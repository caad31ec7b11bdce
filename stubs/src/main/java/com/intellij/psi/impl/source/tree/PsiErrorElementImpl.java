// Stand-in for the host IDE's platform: a syntax error node, which is its own element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;

public class PsiErrorElementImpl extends CompositeElement implements PsiErrorElement {
  private final String myErrorDescription;

  public PsiErrorElementImpl(String errorDescription) {
    super(TokenType.ERROR_ELEMENT);
    myErrorDescription = errorDescription;
  }

  @Override public String getErrorDescription() { return myErrorDescription; }
  @Override public ASTNode getNode() { return this; }
  @Override protected PsiElement createPsi() { return this; }
  @Override public void accept(PsiElementVisitor visitor) { visitor.visitErrorElement(this); }
  @Override public String toString() { return "PsiErrorElement:" + myErrorDescription; }
}
