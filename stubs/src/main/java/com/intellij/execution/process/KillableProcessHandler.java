// Stand-in for the host IDE's platform: runs a command line that can be asked to end, then killed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

public class KillableProcessHandler extends OSProcessHandler {
  public KillableProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  @Override
  public boolean destroyProcessGracefully() {
    return super.destroyProcessGracefully();
  }

  @Override
  public void killProcess() {
    super.killProcess();
  }
}
