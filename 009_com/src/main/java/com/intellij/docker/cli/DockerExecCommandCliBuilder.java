/*
 * Collects a container name, a command, an optional working directory and optional environment
 * through chained setters, then turns them into a "docker exec" command line run under a
 * pseudo-terminal. The docker executable path is read from DockerSettings only when
 * buildCommandLine is called. A command must be set before building, because its array is
 * iterated.
 */
package com.intellij.docker.cli;

import com.intellij.docker.DockerSettings;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerExecCommandCliBuilder {
  private String myName;
  private String[] myCommand;
  private String myWorkingDir;
  private Map<String, String> myEnvironment;

  public DockerExecCommandCliBuilder withName(@NotNull String name) {
    myName = name;
    return this;
  }

  public DockerExecCommandCliBuilder withCommand(@NotNull String... command) {
    myCommand = command;
    return this;
  }

  public DockerExecCommandCliBuilder withWorkingDir(@Nullable String workingDir) {
    myWorkingDir = workingDir;
    return this;
  }

  public DockerExecCommandCliBuilder withEnvironment(@NotNull Map<String, String> environment) {
    myEnvironment = environment;
    return this;
  }

  public GeneralCommandLine buildCommandLine() {
    String dockerPath = DockerSettings.getInstance().getDockerPath();
    // A PtyCommandLine is used so the started process can be attached to a pseudo-terminal.
    PtyCommandLine result = new PtyCommandLine(Collections.singletonList(dockerPath));
    result.addParameter("exec");
    // The working-directory and environment options go before the container name (docker exec
    // reads its options there), each only when given.
    if (myWorkingDir != null) {
      result.addParameter("-w");
      result.addParameter(myWorkingDir);
    }
    if (myEnvironment != null) {
      for (Map.Entry<String, String> entry : myEnvironment.entrySet()) {
        result.addParameter("--env");
        // Each entry becomes its own option pair, e.g. {"A": "1"} yields "--env", "A=1".
        result.addParameter(entry.getKey() + "=" + entry.getValue());
      }
    }
    result.addParameter(myName);

    // Words after the container name are what docker runs inside the container, as the program and
    // its arguments.
    for (String command : myCommand) {
      result.addParameter(command);
    }
    return result;
  }
}
