// Stand-in for the IDE's Python plug-in: an element whose body may start with a doc string.
package com.jetbrains.python.psi;

public interface PyDocStringOwner extends PyElement {
  PyStringLiteralExpression getDocStringExpression();

  /** The doc string's fields (parameter types...), or null when there is no doc string. */
  StructuredDocString getStructuredDocString();
}
