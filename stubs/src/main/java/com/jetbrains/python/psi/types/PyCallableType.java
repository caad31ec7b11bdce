// Stand-in for the IDE's Python plug-in: a type whose values can be called.
package com.jetbrains.python.psi.types;

public interface PyCallableType extends PyType {
  /** The type a call returns, or null when unknown. */
  PyType getReturnType(TypeEvalContext context);
}
