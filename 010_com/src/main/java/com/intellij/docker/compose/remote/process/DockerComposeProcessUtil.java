package com.intellij.docker.compose.remote.process;

import com.intellij.docker.compose.cli.DockerComposeCliCmd;
import com.intellij.docker.compose.cli.DockerComposeCliCommands;
import com.intellij.docker.compose.cli.DockerComposeCliParser;
import com.intellij.docker.compose.cli.DockerComposeCliSubCmd;
import com.intellij.docker.compose.cli.DockerComposeExecCmd;
import com.intellij.docker.compose.cli.DockerComposeUpCmd;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.run.configuration.DockerComposeSettings;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.AbstractServiceCmd;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.execution.ParametersListUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How a process on a compose interpreter runs: the compose command its run configuration's settings give, and its container. */
public final class DockerComposeProcessUtil {
  /** The service a settings line is read with: the interpreter's service stands at its place. */
  private static final String SERVICE_PLACE = "service";

  /**
   * Holds static helpers only and is never instantiated.
   */
  private DockerComposeProcessUtil() {
  }

  /**
   * The compose command line of the Docker Compose settings the command line carries (none: "run"). The settings name no service;
   * the line is read as if the service stood after the sub-command's options.
   */
  @NotNull
  public static DockerComposeCliCmd getComposeCommandOptions(@NotNull GeneralCommandLine commandLine) throws RemoteSdkException {
    DockerComposeSettings settings = commandLine.getUserData(DockerComposeSettings.KEY);
    // Missing settings and a blank line both give the default command, with no sub-command, which
    // createComposeServiceCmd runs as "run".
    String line = settings == null ? "" : settings.getCommandAndOptions().trim();
    if (line.isEmpty()) return new DockerComposeCliCmd();
    // Splits the line as a command line, so a quoted argument with spaces stays one argument.
    List<String> arguments = new ArrayList<>(ParametersListUtil.parse(line));
    // The parser needs a service after the sub-command's options, so a placeholder goes last: "up
    // -d" is read as "up -d service".
    arguments.add(SERVICE_PLACE);
    try {
      return new DockerComposeCliParser().parse(arguments.toArray(new String[0]));
    }
    catch (Exception e) {
      // Any parse failure is rethrown with the line that caused it.
      throw new RemoteSdkException("Cannot read the Docker Compose command '" + line + "': " + e.getMessage(), e);
    }
  }

  /**
   * The command of the service: "up" (the debugger's ports as the service's), else "run" (removed at its end, the debugger's ports
   * published); the sub-command's options go along.
   */
  @NotNull
  public static AbstractServiceCmd<?> createComposeServiceCmd(@NotNull DockerComposeServiceClient client,
                                                              @NotNull DockerComposeCliCmd cliCmd,
                                                              @Nullable List<DockerComposePort> debuggerPorts) {
    DockerComposeCliSubCmd subCmd = cliCmd.getSubCmd();
    // "exec" is refused before its options are read.
    if (subCmd instanceof DockerComposeExecCmd) throw new IllegalArgumentException("Python runs in a service with 'run' or 'up', not 'exec'");
    // With no sub-command there are no options, and "run" is used.
    List<String> options = subCmd == null ? null : DockerComposeCliCommands.getSubcommandLineOptions(subCmd);
    if (subCmd instanceof DockerComposeUpCmd) {
      // "up" gets the debugger ports as the service's ports. Every other case runs "run", removed
      // at its end, with the ports published.
      return client.upServiceCmd().withPorts(debuggerPorts).withSubcommandOptions(options);
    }
    return client.runServiceCmd().withRemove(true).withPublishPorts(debuggerPorts).withSubcommandOptions(options);
  }

  /** A debugger connects to the process: a detached one (and an exec) cannot be debugged. */
  public static void assertDebugIsAvailable(@NotNull DockerComposeCliCmd cliCmd) throws ExecutionException {
    DockerComposeCliSubCmd subCmd = cliCmd.getSubCmd();
    // No sub-command means the default "run", which can be debugged.
    if (subCmd == null) return;
    if (subCmd instanceof DockerComposeExecCmd) throw new ExecutionException("Debugging through 'docker-compose exec' is not supported");
    List<String> options = DockerComposeCliCommands.getSubcommandLineOptions(subCmd);
    // Both the short and the long form of detach are checked.
    if (options.contains("-d") || options.contains("--detach")) {
      throw new ExecutionException("A detached service cannot be debugged: remove --detach from the Docker Compose command");
    }
  }

  /** The container of that name. */
  @NotNull
  public static RemoteDockerApplicationRuntime getDockerComposeContainer(@NotNull RemoteDockerRuntime runtime, @NotNull String containerName)
    throws ServerRuntimeException, RemoteSdkException {
    // A container of that name may not exist, so a null result is turned into an exception.
    RemoteDockerApplicationRuntime container = runtime.findContainerByName(containerName);
    if (container == null) throw new RemoteSdkException("Container " + containerName + " not found");
    return container;
  }
}
