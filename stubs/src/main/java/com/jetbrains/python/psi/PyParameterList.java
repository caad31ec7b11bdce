// Stand-in for the IDE's Python plug-in: the parameters of a function or lambda.
package com.jetbrains.python.psi;

public interface PyParameterList extends PyElement {
  PyParameter[] getParameters();

  PyNamedParameter findParameterByName(String name);

  /** Adds the parameter at the end of the list. */
  void addParameter(PyNamedParameter parameter);
}
