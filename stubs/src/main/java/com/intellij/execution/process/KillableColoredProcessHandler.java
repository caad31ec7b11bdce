// Stand-in for the host IDE's platform: runs a command line that can be asked to end, then killed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

public class KillableColoredProcessHandler extends ColoredProcessHandler {
  public KillableColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  /**
   * withMediator is ignored here, unlike the platform.
   */
  public KillableColoredProcessHandler(GeneralCommandLine commandLine, boolean withMediator) throws ExecutionException {
    super(commandLine);
  }

  public KillableColoredProcessHandler(Process process, String commandLine) {
    super(process, commandLine);
  }

  @Override
  public boolean destroyProcessGracefully() {
    return super.destroyProcessGracefully();
  }

  @Override
  public void killProcess() {
    super.killProcess();
  }

  /** Asks the process to end; kills it only when it cannot be asked. */
  @Override
  public void destroyProcess() {
    if (!destroyProcessGracefully()) killProcess();
  }
}
