package com.intellij.docker.runtimes;

import com.intellij.docker.compose.cli.AbstractDockerComposeCmdCliBuilder;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.jetbrains.annotations.NotNull;

/**
 * A compose application started outside the IDE: known only by the project name its containers' labels carry.
 */
public class ComposeExternalRuntime extends ComposeApplicationRuntime {
  private final String myComposeProjectName;

  ComposeExternalRuntime(@NotNull DockerRuntimeContext context, @NotNull String composeProjectName) {
    // The application id is the project name with a prefix, e.g. "Docker-compose: shop".
    super(context, "Docker-compose: " + composeProjectName);
    myComposeProjectName = composeProjectName;
  }

  @NotNull
  @Override
  public String getComposeProjectName() {
    return myComposeProjectName;
  }

  @NotNull
  @Override
  public List<File> getComposeFiles() {
    // The compose files of an outside application are not known, so its services have nothing to
    // navigate to.
    return Collections.emptyList();
  }

  @NotNull
  @Override
  protected RemoteDockerRuntime getRuntimeHelper() throws ServerRuntimeException {
    // A runtime with no project, made anew each call.
    return RemoteDockerRuntime.create(getServerConfiguration(), null);
  }

  @NotNull
  @Override
  public CompletableFuture<Void> executeCli(@NotNull AbstractDockerComposeCmdCliBuilder<?> cliBuilder) {
    // Runs on the common pool. The future fails if the process cannot start or exits non-zero.
    return CompletableFuture.runAsync(() -> {
      ProcessOutput output;
      try {
        output = new CapturingProcessHandler(cliBuilder.buildCommandLine()).runProcess();
      }
      catch (ExecutionException e) {
        throw new CompletionException(e);
      }
      if (output.getExitCode() != 0) {
        // Only the exit code is reported. The captured output is dropped.
        throw new CompletionException("`docker-compose` process finished with exit code " + output.getExitCode(), null);
      }
    });
  }
}
