// Stand-in for the IDE's Python plug-in: import a.b [as c], ...
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyImportStatement;

public class PyImportStatementImpl extends PyStatementImpl implements PyImportStatement {
  public PyImportStatementImpl(ASTNode node) { super(node); }

  @Override
  public PyImportElement[] getImportElements() { return childrenOf(PyImportElement.class).toArray(new PyImportElement[0]); }
}
