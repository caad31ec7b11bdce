// Stand-in for the IDE's Python plug-in: told the result of something the debugger computes later.
package com.jetbrains.python.debugger;

public interface PyDebugCallback<T> {
  void ok(T value);

  void error(PyDebuggerException exception);
}
