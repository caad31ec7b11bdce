// Stand-in for the IDE's Python plug-in: the statements of a block.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;

public class PyStatementListImpl extends PyElementImpl implements PyStatementList {
  public PyStatementListImpl(ASTNode node) { super(node); }

  @Override
  public PyStatement[] getStatements() { return childrenOf(PyStatement.class).toArray(new PyStatement[0]); }
}
