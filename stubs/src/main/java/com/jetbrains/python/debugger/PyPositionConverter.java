// Stand-in for the IDE's Python plug-in: turns the debugger's file names (the interpreter's) into this side's and back.
package com.jetbrains.python.debugger;

public interface PyPositionConverter {
  String toPythonPath(String localPath);

  String toLocalPath(String pythonPath);
}
