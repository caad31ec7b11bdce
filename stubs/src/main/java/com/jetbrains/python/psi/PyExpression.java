// Stand-in for the IDE's Python plug-in: an expression.
package com.jetbrains.python.psi;

public interface PyExpression extends PyTypedElement {
  PyExpression[] EMPTY_ARRAY = new PyExpression[0];
}
