// Stand-in for the IDE's Python plug-in: the debugger's command that loads a variable's children; a variable is named by the names
// from its frame's variable down to it, joined by tabs.
package com.jetbrains.python.debugger.pydev;

import com.jetbrains.python.debugger.PyDebugValue;

public final class GetVariableCommand {
  private GetVariableCommand() { }

  public static String composeName(PyDebugValue value) {
    StringBuilder name = new StringBuilder(value.getName());
    for (PyDebugValue parent = value.getParent(); parent != null; parent = parent.getParent()) name.insert(0, parent.getName() + "\t");
    return name.toString();
  }
}
