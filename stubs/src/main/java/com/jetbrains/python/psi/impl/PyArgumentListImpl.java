// Stand-in for the IDE's Python plug-in: the arguments of a call.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;

public class PyArgumentListImpl extends PyElementImpl implements PyArgumentList {
  public PyArgumentListImpl(ASTNode node) { super(node); }

  @Override
  public PyExpression[] getArguments() { return childrenOf(PyExpression.class).toArray(PyExpression.EMPTY_ARRAY); }

  @Override
  public PyKeywordArgument getKeywordArgument(String name) {
    for (PyKeywordArgument argument : childrenOf(PyKeywordArgument.class)) if (name.equals(argument.getKeyword())) return argument;
    return null;
  }

  @Override
  public void addArgument(PyExpression argument) {
    ASTNode closing = tokenOf(PyTokenTypes.RPAR);
    if (getArguments().length > 0) {
      getNode().addChild(ASTFactory.leaf(PyTokenTypes.COMMA, ","), closing);
      getNode().addChild(ASTFactory.whitespace(" "), closing);
    }
    getNode().addChild(argument.getNode().copyElement(), closing);
  }
}
