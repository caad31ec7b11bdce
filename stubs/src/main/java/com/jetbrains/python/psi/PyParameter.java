// Stand-in for the IDE's Python plug-in: a parameter (named, or a bare * or /).
package com.jetbrains.python.psi;

public interface PyParameter extends PyElement {
  /** This parameter as a named one, or null for a bare * or /. */
  PyNamedParameter getAsNamed();
}
