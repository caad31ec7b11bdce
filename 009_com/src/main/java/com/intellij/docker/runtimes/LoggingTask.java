package com.intellij.docker.runtimes;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.util.CloudLoggingHandlerImpl;
import com.intellij.remoteServer.util.ServerRuntimeException;

import org.jetbrains.annotations.NotNull;

/**
 * An agent call that writes into the logs of a runtime's deployment (log, attach, exec): run on the connection's executor; onDone
 * runs once the agent has set the logs up.
 */
abstract class LoggingTask {
  private final DockerApplicationRuntime myRuntime;

  LoggingTask(@NotNull DockerApplicationRuntime runtime) {
    myRuntime = runtime;
  }

  protected abstract void run(CloudAgentLoggingHandler loggingHandler);

  void perform(@NotNull Project project, @NotNull Runnable onDone) {
    // Submitted to the runtime's executor, so perform returns before the work is done.
    myRuntime.getTaskExecutor().submit(() -> {
      DeploymentLogManager logManager = myRuntime.getDeploymentLogManager(project);
      // No log manager for this project: nothing is written and onDone never runs.
      if (logManager == null) return;
      try {
        // onDone runs only after execute returns. On a ServerRuntimeException the error is
        // reported and onDone is skipped.
        myRuntime.getAgentTaskExecutor().execute(() -> {
          run(new CloudLoggingHandlerImpl(logManager));
          return null;
        });
        onDone.run();
      }
      catch (ServerRuntimeException e) {
        myRuntime.reportError(e);
      }
    });
  }
}
