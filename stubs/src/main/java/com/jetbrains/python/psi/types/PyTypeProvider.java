// Stand-in for the IDE's Python plug-in: a provider of types the code alone does not tell (extension point Pythonid.typeProvider).
package com.jetbrains.python.psi.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;

public interface PyTypeProvider {
  ExtensionPointName<PyTypeProvider> EP_NAME = ExtensionPointName.create("Pythonid.typeProvider");

  /** The parameter's type (a Ref of null for "no type"), or null when the provider does not know. */
  Ref<PyType> getParameterType(PyNamedParameter param, PyFunction func, TypeEvalContext context);
}
