// Stand-in for the IDE's Python plug-in: a statement of no more particular kind (if, for, return...).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStatement;

public class PyStatementImpl extends PyElementImpl implements PyStatement {
  public PyStatementImpl(ASTNode node) { super(node); }
}
