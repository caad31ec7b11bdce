// Stand-in for the host IDE's platform: tells the process's listeners (its console) the exit code once the process ended.
package com.intellij.execution.process;

import com.intellij.openapi.project.Project;

public final class ProcessTerminatedListener {
  private ProcessTerminatedListener() { }

  public static void attach(ProcessHandler handler, Project project) {
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        // Only an OSProcessHandler is told here; the platform's listener tells any handler.
        if (handler instanceof OSProcessHandler) {
          ((OSProcessHandler)handler).notifyTextAvailable("\nProcess finished with exit code " + event.getExitCode() + "\n", ProcessOutputTypes.SYSTEM);
        }
      }
    });
  }

  public static void attach(ProcessHandler handler) { attach(handler, null); }
}
