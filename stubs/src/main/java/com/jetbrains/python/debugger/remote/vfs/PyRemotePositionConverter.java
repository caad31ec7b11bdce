// Stand-in for the IDE's Python plug-in: the debugger's positions of a remote interpreter, mapped by the run's path mappings.
package com.jetbrains.python.debugger.remote.vfs;

import com.intellij.util.PathMapper;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.debugger.PyPositionConverter;

public class PyRemotePositionConverter implements PyPositionConverter {
  private final PyDebugProcess myDebugProcess;
  private final PathMapper myPathMapper;

  public PyRemotePositionConverter(PyDebugProcess debugProcess, PathMapper pathMapper) {
    myDebugProcess = debugProcess;
    myPathMapper = pathMapper;
  }

  @Override
  public String toPythonPath(String localPath) { return myPathMapper.convertToRemote(localPath); }

  @Override
  public String toLocalPath(String pythonPath) { return myPathMapper.convertToLocal(pythonPath); }
}
