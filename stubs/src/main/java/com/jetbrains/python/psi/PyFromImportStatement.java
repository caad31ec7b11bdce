// Stand-in for the IDE's Python plug-in: from [.]module import names | *.
package com.jetbrains.python.psi;

import com.intellij.psi.util.QualifiedName;

public interface PyFromImportStatement extends PyImportStatementBase {
  /** The module named after "from" (without the leading dots), or null. */
  QualifiedName getImportSourceQName();

  PyReferenceExpression getImportSource();

  /** The number of leading dots (0 for an absolute import). */
  int getRelativeLevel();

  PyStarImportElement getStarImportElement();
}
