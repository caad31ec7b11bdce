// Stand-in for the IDE's Python plug-in: the statements of a block (a function's, class's or compound statement's body).
package com.jetbrains.python.psi;

public interface PyStatementList extends PyElement {
  PyStatement[] getStatements();
}
