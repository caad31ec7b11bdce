// Stand-in for the IDE's Python plug-in: a class type: instances of a class, or the class itself (its definition).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyClass;

public interface PyClassType extends PyCallableType {
  PyClass getPyClass();

  /** True for the class object itself, false for its instances. */
  boolean isDefinition();
}
