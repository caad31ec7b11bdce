// Stand-in for the IDE's Python plug-in: a debug session of a Python process (here only what position converters take).
package com.jetbrains.python.debugger;

import com.intellij.execution.process.ProcessHandler;

public class PyDebugProcess {
  private final ProcessHandler myProcessHandler;

  public PyDebugProcess(ProcessHandler processHandler) { myProcessHandler = processHandler; }

  public ProcessHandler getProcessHandler() { return myProcessHandler; }
}
