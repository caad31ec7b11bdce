// Stand-in for the host IDE's platform: runs a started-or-not process handler to the end, collecting its output.
package com.intellij.execution.process;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;

public class CapturingProcessRunner {
  private final OSProcessHandler myHandler;
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessRunner(OSProcessHandler handler) {
    myHandler = handler;
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
        else myOutput.appendStdout(event.getText());
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        myOutput.setExitCode(event.getExitCode());
      }
    });
  }

  public ProcessOutput runProcess() {
    myHandler.startNotify();
    myHandler.waitFor();
    return myOutput;
  }

  public ProcessOutput runProcess(ProgressIndicator indicator) {
    myHandler.startNotify();
    while (!myHandler.waitFor(100)) {
      if (indicator != null && indicator.isCanceled()) {
        myHandler.destroyProcess();
        // Cancelling marks the output as timed out here; the platform marks it cancelled.
        myOutput.setTimeout();
        myHandler.waitFor();
        break;
      }
    }
    return myOutput;
  }

  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    myHandler.startNotify();
    if (!myHandler.waitFor(timeoutInMilliseconds)) {
      myHandler.destroyProcess();
      myOutput.setTimeout();
      myHandler.waitFor();
    }
    return myOutput;
  }
}
