// Stand-in for the IDE's Python plug-in: what the Python console knows of its interpreter: whether IPython's commands are on.
package com.jetbrains.python.console.parsing;

public class PythonConsoleData {
  private boolean myIPythonEnabled;

  public boolean isIPythonEnabled() { return myIPythonEnabled; }

  public void setIPythonEnabled(boolean enabled) { myIPythonEnabled = enabled; }
}
