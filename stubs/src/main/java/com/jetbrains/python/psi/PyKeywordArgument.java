// Stand-in for the IDE's Python plug-in: name=value in a call.
package com.jetbrains.python.psi;

public interface PyKeywordArgument extends PyExpression {
  String getKeyword();

  PyExpression getValueExpression();
}
