// Stand-in for the IDE's Python plug-in: the * of from m import *.
package com.jetbrains.python.psi;

public interface PyStarImportElement extends PyElement {
  /** The elements the module exports (its __all__ names, else its public top-level names). */
  Iterable<PyElement> iterateNames();
}
