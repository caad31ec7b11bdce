// Stand-in for the IDE's Python plug-in: a bare * or / among the parameters.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameter;

public class PyParameterImpl extends PyElementImpl implements PyParameter {
  public PyParameterImpl(ASTNode node) { super(node); }

  @Override
  public PyNamedParameter getAsNamed() { return null; }
}
