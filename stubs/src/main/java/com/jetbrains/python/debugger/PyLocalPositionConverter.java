// Stand-in for the IDE's Python plug-in: the positions of an interpreter on this machine: its file names are this side's.
package com.jetbrains.python.debugger;

public class PyLocalPositionConverter implements PyPositionConverter {
  @Override
  public String toPythonPath(String localPath) { return localPath; }

  @Override
  public String toLocalPath(String pythonPath) { return pythonPath; }
}
