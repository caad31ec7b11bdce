// Stand-in for the IDE's Python plug-in: import a.b [as c], ...
package com.jetbrains.python.psi;

public interface PyImportStatement extends PyImportStatementBase {
}
