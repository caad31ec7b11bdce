// Stand-in for the IDE's Python plug-in: an expression used as a statement.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyExpressionStatement;

public class PyExpressionStatementImpl extends PyStatementImpl implements PyExpressionStatement {
  public PyExpressionStatementImpl(ASTNode node) { super(node); }

  @Override
  public PyExpression getExpression() { return childOf(PyExpression.class); }
}
