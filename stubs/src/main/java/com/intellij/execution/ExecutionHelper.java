// Stand-in for the host IDE's platform: runs an external process as the mode says: the output goes to the handler's listeners; a
// process that outlives the mode's timeout is told so on its system output and stopped.
package com.intellij.execution;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.project.Project;

public final class ExecutionHelper {
  private ExecutionHelper() { }

  public static void executeExternalProcess(Project project, OSProcessHandler processHandler, ExecutionMode mode, GeneralCommandLine commandLine) {
    int timeout = mode.getTimeout();
    if (timeout > 0 && !processHandler.waitFor(timeout)) {
      processHandler.notifyTextAvailable("Timed out after " + timeout + " ms: " + commandLine.getCommandLineString() + "\n", ProcessOutputTypes.SYSTEM);
      processHandler.destroyProcess();
    }
    processHandler.waitFor();
  }
}
