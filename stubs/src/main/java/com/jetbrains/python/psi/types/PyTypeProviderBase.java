// Stand-in for the IDE's Python plug-in: base of type providers, knowing nothing unless a subclass does.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.util.Ref;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;

public class PyTypeProviderBase implements PyTypeProvider {
  @Override
  public Ref<PyType> getParameterType(PyNamedParameter param, PyFunction func, TypeEvalContext context) { return null; }
}
