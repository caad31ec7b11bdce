// Stand-in for the IDE's Python plug-in: the type of a function.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyCallable;

public interface PyFunctionType extends PyCallableType {
  PyCallable getCallable();
}
