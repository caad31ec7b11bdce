// Stand-in for the IDE's Python plug-in: the parameters of a function or lambda.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;

public class PyParameterListImpl extends PyElementImpl implements PyParameterList {
  public PyParameterListImpl(ASTNode node) { super(node); }

  @Override
  public PyParameter[] getParameters() { return childrenOf(PyParameter.class).toArray(new PyParameter[0]); }

  @Override
  public PyNamedParameter findParameterByName(String name) {
    for (PyNamedParameter parameter : childrenOf(PyNamedParameter.class)) if (name.equals(parameter.getName())) return parameter;
    return null;
  }

  @Override
  public void addParameter(PyNamedParameter parameter) {
    ASTNode closing = tokenOf(PyTokenTypes.RPAR);
    if (getParameters().length > 0) {
      getNode().addChild(ASTFactory.leaf(PyTokenTypes.COMMA, ","), closing);
      getNode().addChild(ASTFactory.whitespace(" "), closing);
    }
    getNode().addChild(parameter.getNode().copyElement(), closing);
  }
}
