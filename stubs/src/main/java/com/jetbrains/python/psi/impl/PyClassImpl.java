// Stand-in for the IDE's Python plug-in: a class.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyElementVisitor;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.StructuredDocString;

import java.util.ArrayList;
import java.util.List;

public class PyClassImpl extends PyStatementImpl implements PyClass {
  public PyClassImpl(ASTNode node) { super(node); }

  @Override
  protected void acceptPyVisitor(PyElementVisitor visitor) { visitor.visitPyClass(this); }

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

  @Override public PyStatementList getStatementList() { return childOf(PyStatementList.class); }
  @Override public PyDecoratorList getDecoratorList() { return childOf(PyDecoratorList.class); }

  @Override
  public PyExpression[] getSuperClassExpressions() {
    PyArgumentList arguments = childOf(PyArgumentList.class);
    List<PyExpression> result = new ArrayList<>();
    if (arguments != null) for (PyExpression argument : arguments.getArguments()) if (!(argument instanceof PyKeywordArgument)) result.add(argument);
    return result.toArray(PyExpression.EMPTY_ARRAY);
  }

  @Override
  public PsiElement findClassMember(String name) {
    PyStatementList body = getStatementList();
    return body == null ? null : PyResolveUtil.findBinding(body, name, Integer.MAX_VALUE);
  }

  @Override
  public PyStringLiteralExpression getDocStringExpression() { return PyResolveUtil.docString(getStatementList()); }

  @Override
  public StructuredDocString getStructuredDocString() {
    PyStringLiteralExpression docString = getDocStringExpression();
    return docString == null ? null : new StructuredDocString(docString.getStringValue());
  }
}
