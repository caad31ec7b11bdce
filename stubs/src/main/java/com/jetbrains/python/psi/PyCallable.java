// Stand-in for the IDE's Python plug-in: something callable with parameters (a function or lambda).
package com.jetbrains.python.psi;

public interface PyCallable extends PyTypedElement {
  PyParameterList getParameterList();
}
