// Stand-in for the IDE's Python plug-in: name=value in a call.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;

public class PyKeywordArgumentImpl extends PyExpressionImpl implements PyKeywordArgument {
  public PyKeywordArgumentImpl(ASTNode node) { super(node); }

  @Override
  public String getKeyword() {
    ASTNode name = tokenOf(PyTokenTypes.IDENTIFIER);
    return name == null ? null : name.getText();
  }

  @Override
  public PyExpression getValueExpression() { return childOf(PyExpression.class); }
}
