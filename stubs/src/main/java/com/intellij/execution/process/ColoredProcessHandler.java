// Stand-in for the host IDE's platform: runs a command line; its output's colour codes are not read here (the text passes as it is).
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

public class ColoredProcessHandler extends OSProcessHandler {
  public ColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }
}
