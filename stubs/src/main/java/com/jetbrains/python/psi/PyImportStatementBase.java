// Stand-in for the IDE's Python plug-in: an import statement (import x or from m import x).
package com.jetbrains.python.psi;

public interface PyImportStatementBase extends PyStatement {
  PyImportElement[] getImportElements();
}
