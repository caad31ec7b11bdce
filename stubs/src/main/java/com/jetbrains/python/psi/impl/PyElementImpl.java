// Stand-in for the IDE's Python plug-in: base of the elements of a Python file.
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyElementVisitor;

import java.util.ArrayList;
import java.util.List;

public class PyElementImpl extends ASTWrapperPsiElement implements PyElement {
  public PyElementImpl(ASTNode node) { super(node); }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PyElementVisitor) acceptPyVisitor((PyElementVisitor)visitor);
    else visitor.visitElement(this);
  }

  protected void acceptPyVisitor(PyElementVisitor visitor) { visitor.visitPyElement(this); }

  /** The child elements (not tokens) of the class, in order. */
  protected <T> List<T> childrenOf(Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) if (aClass.isInstance(child)) result.add(aClass.cast(child));
    return result;
  }

  protected <T> T childOf(Class<T> aClass) {
    List<T> children = childrenOf(aClass);
    return children.isEmpty() ? null : children.get(0);
  }

  protected ASTNode tokenOf(IElementType type) { return getNode().findChildByType(type); }

  @Override
  public String toString() { return getClass().getSimpleName().replace("Impl", "") + "(" + getNode().getElementType() + ")"; }
}
