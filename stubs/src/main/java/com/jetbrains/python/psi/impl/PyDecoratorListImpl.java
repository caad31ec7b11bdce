// Stand-in for the IDE's Python plug-in: the decorators of a function or class.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;

public class PyDecoratorListImpl extends PyElementImpl implements PyDecoratorList {
  public PyDecoratorListImpl(ASTNode node) { super(node); }

  @Override
  public PyDecorator[] getDecorators() { return childrenOf(PyDecorator.class).toArray(new PyDecorator[0]); }
}
