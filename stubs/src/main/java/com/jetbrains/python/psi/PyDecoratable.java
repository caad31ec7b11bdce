// Stand-in for the IDE's Python plug-in: a function or class, which may have decorators.
package com.jetbrains.python.psi;

public interface PyDecoratable extends PyElement {
  /** The decorators, or null when there are none. */
  PyDecoratorList getDecoratorList();
}
