// Stand-in for the IDE's Python plug-in: the type of a value.
package com.jetbrains.python.psi.types;

public interface PyType {
  String getName();
}
