// Stand-in for the IDE's Python plug-in: the handler of a Python process: asked to end, then killed.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;

import java.nio.charset.Charset;

public class PythonProcessHandler extends KillableColoredProcessHandler {
  public PythonProcessHandler(Process process, String commandLine, Charset charset) {
    // The charset is ignored, unlike in the plug-in's handler.
    super(process, commandLine);
  }

  /** Runs the command line; with softKill the process is asked to end before it is killed. */
  public PythonProcessHandler(GeneralCommandLine commandLine, boolean softKill) throws ExecutionException {
    super(commandLine);
  }
}
