// Stand-in for the IDE's Python plug-in: a function.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyElementVisitor;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.StructuredDocString;

public class PyFunctionImpl extends PyStatementImpl implements PyFunction {
  public PyFunctionImpl(ASTNode node) { super(node); }

  @Override
  protected void acceptPyVisitor(PyElementVisitor visitor) { visitor.visitPyFunction(this); }

  @Override
  public PsiElement getNameIdentifier() {
    ASTNode name = tokenOf(PyTokenTypes.IDENTIFIER);
    return name == null ? null : name.getPsi();
  }

  @Override
  public String getName() {
    PsiElement name = getNameIdentifier();
    return name == null ? null : name.getText();
  }

  @Override
  public PsiElement setName(String name) {
    ((LeafElement)getNameIdentifier().getNode()).rawReplaceWithText(name);
    return this;
  }

  @Override public PyParameterList getParameterList() { return childOf(PyParameterList.class); }
  @Override public PyStatementList getStatementList() { return childOf(PyStatementList.class); }
  @Override public PyDecoratorList getDecoratorList() { return childOf(PyDecoratorList.class); }

  @Override
  public PyClass getContainingClass() {
    PsiElement parent = getParent();
    return parent instanceof PyStatementList && parent.getParent() instanceof PyClass ? (PyClass)parent.getParent() : null;
  }

  @Override
  public PyExpression getReturnAnnotation() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == PyElementTypes.ANNOTATION) return PsiTreeUtil.getChildOfType(child, PyExpression.class);
    }
    return null;
  }

  @Override
  public PyStringLiteralExpression getDocStringExpression() { return PyResolveUtil.docString(getStatementList()); }

  @Override
  public StructuredDocString getStructuredDocString() {
    PyStringLiteralExpression docString = getDocStringExpression();
    return docString == null ? null : new StructuredDocString(docString.getStringValue());
  }
}
