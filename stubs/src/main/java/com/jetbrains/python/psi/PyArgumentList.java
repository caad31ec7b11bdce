// Stand-in for the IDE's Python plug-in: the arguments of a call, in parentheses.
package com.jetbrains.python.psi;

public interface PyArgumentList extends PyElement {
  PyExpression[] getArguments();

  PyKeywordArgument getKeywordArgument(String name);

  /** Adds the argument after the last one. */
  void addArgument(PyExpression argument);
}
