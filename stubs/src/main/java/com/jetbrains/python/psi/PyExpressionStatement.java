// Stand-in for the IDE's Python plug-in: a statement that is an expression (a call, most often).
package com.jetbrains.python.psi;

public interface PyExpressionStatement extends PyStatement {
  PyExpression getExpression();
}
