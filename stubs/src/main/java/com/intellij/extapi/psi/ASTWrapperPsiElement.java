// Stand-in for the host IDE's platform: the plain element over a tree node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;

public class ASTWrapperPsiElement extends ASTDelegatePsiElement {
  private final ASTNode myNode;

  public ASTWrapperPsiElement(ASTNode node) { myNode = node; }

  @Override
  public ASTNode getNode() { return myNode; }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myNode.getElementType() + ")"; }
}
