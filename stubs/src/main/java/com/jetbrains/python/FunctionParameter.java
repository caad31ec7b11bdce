// Stand-in for the IDE's Python plug-in: a parameter of a function, by position and name (for finding its argument in a call).
package com.jetbrains.python;

public interface FunctionParameter {
  int POSITION_NOT_SUPPORTED = -1;

  int getPosition();

  String getName();
}
