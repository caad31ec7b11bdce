// Stand-in for the IDE's Python plug-in: turns the debugger's file names (the interpreter's) into this side's and back, and so the
// positions the helper reports (a file and a line from 1) into positions in the project's files (lines from 0) and back.
package com.jetbrains.python.debugger;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;

public interface PyPositionConverter {
  String toPythonPath(String localPath);

  String toLocalPath(String pythonPath);

  /** The helper's position in this side's terms (the same line). */
  default PySourcePosition convertPythonToFrame(String filePath, int line) {
    return new PySourcePosition(toLocalPath(filePath), line);
  }

  /** The position of a frame (named frameName) in the project's file, or null when there is no such file or line. */
  default XSourcePosition convertFromPython(PySourcePosition position, String frameName) {
    return XDebuggerUtil.getInstance().createPosition(LocalFileSystem.getInstance().findFileByPath(position.getFile()), position.getLine() - 1);
  }

  /** The position as the helper names it. */
  default PySourcePosition convertToPython(XSourcePosition position) {
    return new PySourcePosition(toPythonPath(position.getFile().getPath()), position.getLine() + 1);
  }
}
