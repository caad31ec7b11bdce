// Stand-in for the IDE's Python plug-in: what the debugger asks of a Python frame (a suspended one, or a kernel's): its variables,
// their children, evaluation, arrays, values loaded later.
package com.jetbrains.python.debugger;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XValueChildrenList;

import java.util.List;

public interface PyFrameAccessor {
  PyDebugValue evaluate(String expression, boolean execute, boolean doTrunc) throws PyDebuggerException;

  XValueChildrenList loadFrame() throws PyDebuggerException;

  XValueChildrenList loadVariable(PyDebugValue variable) throws PyDebuggerException;

  void changeVariable(PyDebugValue variable, String expression) throws PyDebuggerException;

  PyReferrersLoader getReferrersLoader();

  ArrayChunk getArrayItems(PyDebugValue variable, int rowOffset, int colOffset, int rows, int cols, String format) throws PyDebuggerException;

  /** Shows the value (an array, a data frame) in the numeric viewer. */
  void showNumericContainer(PyDebugValue value);

  /** Loads the full values of the variables later; each callback is told its value. */
  void loadAsyncVariablesValues(List<PyAsyncValue<String>> pyAsyncValues);

  XSourcePosition getSourcePositionForName(String name, String parentType);

  XSourcePosition getSourcePositionForType(String type);

  /** A value to load later, with whom to tell. */
  class PyAsyncValue<T> {
    private final PyDebugValue myDebugValue;
    private final PyDebugCallback<T> myCallback;

    public PyAsyncValue(PyDebugValue debugValue, PyDebugCallback<T> callback) {
      myDebugValue = debugValue;
      myCallback = callback;
    }

    public PyDebugValue getDebugValue() { return myDebugValue; }

    public PyDebugCallback<T> getCallback() { return myCallback; }
  }
}
