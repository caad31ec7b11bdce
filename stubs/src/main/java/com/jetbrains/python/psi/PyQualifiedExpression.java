// Stand-in for the IDE's Python plug-in: a name, possibly after a qualifier (qualifier.name).
package com.jetbrains.python.psi;

import com.intellij.psi.util.QualifiedName;

public interface PyQualifiedExpression extends PyExpression {
  PyExpression getQualifier();

  String getReferencedName();

  /** a.b.c when the qualifiers are names too, else null. */
  QualifiedName asQualifiedName();
}
