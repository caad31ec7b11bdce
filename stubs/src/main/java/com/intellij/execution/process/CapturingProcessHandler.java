// Stand-in for the host IDE's platform: runs a process to its end and gives what it wrote and its exit code.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;

import java.nio.charset.Charset;

public class CapturingProcessHandler extends OSProcessHandler {
  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public CapturingProcessHandler(Process process, Charset charset, String commandLine) {
    // The charset is ignored here; the platform decodes the output with it.
    super(process, commandLine);
  }

  public ProcessOutput runProcess() {
    return new CapturingProcessRunner(this).runProcess();
  }

  /** Runs the process; when the indicator is cancelled, the process is stopped. */
  public ProcessOutput runProcessWithProgressIndicator(ProgressIndicator indicator) {
    return new CapturingProcessRunner(this).runProcess(indicator);
  }

  /** Runs the process, stopping it (and marking the output as timed out) when it runs longer than the timeout. */
  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    return new CapturingProcessRunner(this).runProcess(timeoutInMilliseconds);
  }
}
