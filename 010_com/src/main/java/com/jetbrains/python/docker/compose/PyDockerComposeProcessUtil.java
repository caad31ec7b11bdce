/*
 * Runs Python interpreter commands inside a Docker Compose service, in one of two ways: to
 * completion with captured output, or by building a process handler. Both paths read the compose
 * connection data from the SDK additional data and map the local command and working directory to
 * remote form. Both force unbuffered Python output and configure a compose service command that
 * mounts the helpers shared volume. The handler path first rewrites the debugger, profiler and
 * coverage parameter groups in place and adds deduplicated bind volumes. Docker and server
 * failures are rethrown through DockerUtil as remote SDK or internal server errors.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.compose.cli.DockerComposeCliCmd;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.remote.process.DockerComposeProcessUtil;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.AbstractServiceCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.docker.PyDockerProcessUtil;
import com.jetbrains.python.docker.remote.PyDockerComposeProcessHandler;
import com.jetbrains.python.packaging.PyExecutionException;
import com.jetbrains.python.remote.PyCommandLineStateUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PySshCommandLineStateUtil;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class PyDockerComposeProcessUtil {
  private PyDockerComposeProcessUtil() {
  }

  /**
   * Runs the command to completion in a one-off service container with automatic removal and no
   * restart policy, blocking until it exits; returns the captured output only on exit code 0,
   * otherwise throws PyExecutionException.
   */
  @NotNull
  public static ProcessOutput executeRemoteProcess(@Nullable Project project,
                                                   @NotNull String[] command,
                                                   @Nullable String workingDir,
                                                   @NotNull final PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                                   @NotNull final PyRemotePathMapper pathMapper) throws ExecutionException, InterruptedException {
    PyDockerComposeProcessConnectionData connectionData = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);

    // The pair holds the remote command array first and the remote working directory second; both
    // feed the service command below.
    Pair<String[], String> commandWithWorkingDirectory = RemoteProcessUtil
      .buildRemoteCommandLine(pathMapper, command, workingDir, connectionData.getInterpreterPath());

    // No caller environment is accepted here, so the container gets only the unbuffered-output
    // variable on top of the connection's envs.
    Map<String, String> environment = new HashMap<>();
    PythonEnvUtil.setPythonUnbuffered(environment);

    try {
      RemoteDockerRuntime runtime = RemoteDockerRuntime.create(connectionData.getAccount(), project);
      SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(runtime);
      DockerComposeServiceClient client = DockerComposeServiceClient.getInstance(runtime);
      // withRemove(true) discards the container after the run, so repeated calls do not leave
      // stopped containers behind.
      ComposeServiceRunCmd runServiceCmd = client.runServiceCmd()
        .withConfigurationPath(connectionData.getComposeFilePaths())
        .withEnvs(connectionData.getEnvs())
        .withRemove(true)
        .withServiceName(connectionData.getComposeServiceName())
        .withCommand(commandWithWorkingDirectory.getFirst())
        .withWorkingDir(commandWithWorkingDirectory.getSecond())
        .withEnvironment(environment)
        .withSharedVolume(helpersSharedVolume)
        .withRestartPolicy(RestartPolicy.noRestart());
      KillableColoredProcessHandler processHandler = runServiceCmd.execute();
      // The docker CLI command line is read from the handler before running, so a failure can
      // report the exact executable and arguments.
      String[] dockerCliCommandLine = ParametersList.parse(processHandler.getCommandLine());
      // runProcess blocks until the process ends, collecting stdout, stderr and the exit code.
      ProcessOutput processOutput =
        new CapturingProcessRunner(processHandler).runProcess();
      return assertSuccessfulExecution(dockerCliCommandLine, processOutput);
    }
    catch (ProcessNotCreatedException e) {
      // The user is notified of the compose failure before it is rethrown as a remote SDK
      // exception.
      DockerComposeCliUtil.notifyDockerComposeExecutionFailed(project, e);
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (UndeclaredThrowableException e) {
      // Unwraps the undeclared exception; an InterruptedException cause surfaces as the
      // InterruptedException this method declares.
      throw DockerUtil.propagateRuntimeExceptionCause(e, InterruptedException.class);
    }
  }

  @NotNull
  private static ProcessOutput assertSuccessfulExecution(@NotNull String[] command,
                                                         @NotNull ProcessOutput processOutput) throws ExecutionException {
    // An output without a set exit code, for example after cancellation or timeout, counts as a
    // failure just like a non-zero code.
    if (processOutput.isExitCodeSet() && processOutput.getExitCode() == 0) {
      return processOutput;
    }
    else {
      List<String> commandList = Arrays.asList(command);
      // Example: ["docker-compose", "-f", "a.yml", "run"] gives exe "docker-compose" and args
      // ["-f", "a.yml", "run"]; an empty command gives exe "" and empty args.
      String exe = ContainerUtil.getFirstItem(commandList, "");
      List<String> args = commandList.isEmpty() ? Collections.emptyList() : ContainerUtil.subList(commandList, 1);
      throw new PyExecutionException("docker-compose finished with exit code " + processOutput.getExitCode(), exe, args, processOutput);
    }
  }

  /**
   * Same as the overload below with no debugger ports.
   */
  @NotNull
  public static ProcessHandler startRemoteProcess(@Nullable Project project,
                                                  @NotNull GeneralCommandLine commandLine,
                                                  @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                                  @NotNull PyRemotePathMapper pathMapper) throws RemoteSdkException {
    return startRemoteProcess(project, commandLine, sdkAdditionalData, pathMapper, null);
  }

  /**
   * Mutates the given command line in place (parameter groups, paths, working directory) and wraps
   * the resulting compose service command line in a PyDockerComposeProcessHandler.
   */
  @NotNull
  public static ProcessHandler startRemoteProcess(@Nullable Project project,
                                                  @NotNull GeneralCommandLine commandLine,
                                                  @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                                  @NotNull PyRemotePathMapper pathMapper,
                                                  @Nullable List<DockerComposePort> debuggerPorts) throws RemoteSdkException {
    // Compose options are read from the command line before it is rewritten; their extra compose
    // files are appended after the connection's files later on.
    DockerComposeCliCmd dockerComposeCliCmd = DockerComposeProcessUtil.getComposeCommandOptions(commandLine);
    // Extra path mappings attached as user data become additional volume binds in
    // setupVolumeBinds.
    PathMappingSettings additionalMappingSettings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);

    final PyDockerComposeProcessConnectionData connectionData = PyDockerProcessUtil
      .getPyDockerComposeProcessConnectionData(sdkAdditionalData);

    // Parameter groups are looked up by these exact names; a missing group is skipped.
    final ParamsGroup exe_options = commandLine.getParametersList().getParamsGroup("Exe Options");
    if (exe_options != null) {
      PythonRemoteInterpreterManager.addUnbuffered(exe_options);
    }

    final PyRemoteSocketToLocalHostProvider pyRemoteSocketToLocalHostProvider = connectionData.getPyRemoteSocketToLocalHostProvider();

    final ParamsGroup debug_options = commandLine.getParametersList().getParamsGroup("Debugger");
    // An empty group is left alone, so only a command line that actually carries debugger
    // parameters gets patched.
    if (debug_options != null && debug_options.getParameters().size() > 0) {
      PyDockerProcessUtil.patchDebugParams(connectionData.getHelpersPath(), debug_options);
    }

    final ParamsGroup profile_options = commandLine.getParametersList().getParamsGroup("Profiler");
    if (profile_options != null && profile_options.getParameters().size() > 0) {
      // The profiler and coverage patches run while the working directory is still the local path,
      // before it is converted to remote below.
      PySshCommandLineStateUtil
        .patchProfileParams(connectionData.getInterpreterPath(), pyRemoteSocketToLocalHostProvider, profile_options,
                            commandLine.getWorkDirectory(), pathMapper);
    }

    final ParamsGroup coverage_options = commandLine.getParametersList().getParamsGroup("Coverage");
    if (coverage_options != null && coverage_options.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchCoverageParams(connectionData.getInterpreterPath(), coverage_options, commandLine.getWorkDirectory(),
                                                    pathMapper);
    }

    // Remapping happens after all group patches, so the parameters they insert are also covered by
    // the path mapper.
    PyCommandLineStateUtil.remap(connectionData.getInterpreterPath(), commandLine, pathMapper);
    if (commandLine.getWorkDirectory() != null) {
      // The working directory is replaced by its remote path, which buildRemoteCommandLine
      // receives as workingDir.
      commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }

    // The command array is taken only after every patch and remap above, so it reflects the final
    // rewritten command line.
    String[] command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null));
    String workingDir = commandLine.getWorkDirectory() != null ? commandLine.getWorkDirectory().getPath() : null;

    VolumesBuilder volumesBinds = setupVolumeBinds(project, additionalMappingSettings);

    final Pair<String[], String> commandWithWorkingDirectory = RemoteProcessUtil
      .buildRemoteCommandLine(pathMapper, command, workingDir, connectionData.getInterpreterPath());

    // The environment is copied so the unbuffered setting does not leak back into the caller's
    // command line.
    final Map<String, String> environment = ContainerUtil.newHashMap(commandLine.getEnvironment());
    PythonEnvUtil.setPythonUnbuffered(environment);

    final PyDockerComposeProcessHandler processHandler;
    try {
      RemoteDockerRuntime runtime = RemoteDockerRuntime.create(connectionData.getAccount(), project);
      SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(runtime);
      DockerComposeServiceClient client = DockerComposeServiceClient.getInstance(runtime);
      // Configuration paths list the connection's compose files first, then any given through the
      // compose CLI options; volume bindings are deduplicated by container path before being set.
      AbstractServiceCmd<?> serviceCmd = DockerComposeProcessUtil
        .createComposeServiceCmd(client, dockerComposeCliCmd, debuggerPorts)
        .withConfigurationPath(ContainerUtil.concat(connectionData.getComposeFilePaths(), dockerComposeCliCmd.getFiles()))
        .withEnvs(connectionData.getEnvs())
        .withServiceName(connectionData.getComposeServiceName())
        .withEnvironment(environment)
        .withCommand(commandWithWorkingDirectory.getFirst())
        .withWorkingDir(commandWithWorkingDirectory.getSecond())
        .withSharedVolume(helpersSharedVolume)
        .withVolumes(removeRepeatedContainerPaths(volumesBinds.build()));
      // The handler receives the built command line together with the path mapper and socket
      // provider.
      processHandler = new PyDockerComposeProcessHandler(serviceCmd.buildCommandLine(), pathMapper, pyRemoteSocketToLocalHostProvider);
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    return processHandler;
  }

  @NotNull
  public static VolumesBuilder setupVolumeBinds(@Nullable Project project,
                                                @Nullable PathMappingSettings additionalMappingSettings) throws RemoteSdkException {
    // Default container settings are used only when a project exists; without one, null settings
    // are passed on.
    DockerContainerSettings settings = project != null ? DockerContainerSettings.defaultSettings(project) : null;
    return DockerProcessUtil.setupVolumesBinds(additionalMappingSettings, settings);
  }

  /**
   * Keeps the first binding for each container path and drops later ones, preserving order; e.g.
   * [a→/src, b→/src, c→/data] becomes [a→/src, c→/data].
   */
  @NotNull
  public static DockerVolumeBinding[] removeRepeatedContainerPaths(@NotNull DockerVolumeBinding[] bindings) {
    List<DockerVolumeBinding> newVolumeBindings = new ArrayList<>();

    Set<String> binds = new HashSet<>();
    for (DockerVolumeBinding binding : bindings) {
      // The set tracks container paths already taken, so lookup and insertion stay constant time
      // regardless of binding count.
      if (!binds.contains(binding.getContainerPath())) {
        newVolumeBindings.add(binding);
        binds.add(binding.getContainerPath());
      }
    }
    return newVolumeBindings.toArray(new DockerVolumeBinding[0]);
  }
}
