// Stand-in for the IDE's Python plug-in: expressions typed into the debugger are Python.
package com.jetbrains.python.debugger;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.jetbrains.python.PythonFileType;

public class PyDebuggerEditorsProvider extends XDebuggerEditorsProvider {
  @Override
  public FileType getFileType() { return PythonFileType.INSTANCE; }
}
