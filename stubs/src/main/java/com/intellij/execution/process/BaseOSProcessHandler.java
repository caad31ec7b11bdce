// Stand-in for the host IDE's platform: the handler of a process of the system: the process and its command line.
package com.intellij.execution.process;

public abstract class BaseOSProcessHandler extends ProcessHandler {
  public abstract Process getProcess();

  public abstract String getCommandLine();
}
