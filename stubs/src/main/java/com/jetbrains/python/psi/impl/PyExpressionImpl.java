// Stand-in for the IDE's Python plug-in: an expression of no more particular kind (literals, operators, brackets...).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;

public class PyExpressionImpl extends PyElementImpl implements PyExpression {
  public PyExpressionImpl(ASTNode node) { super(node); }
}
