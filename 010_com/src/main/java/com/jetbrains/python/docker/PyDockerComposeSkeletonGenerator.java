/*
 * Runs Python helper commands for an SDK whose interpreter lives in a Docker Compose service, to
 * generate and download skeletons. Each one-off command goes through a run-service command built
 * from the SDK's compose files, env files and service name, and is removed after it exits.
 * Per-module skeleton generation instead reuses one long-lived idle container: it is created under
 * a lock on first use, stored through the base class, and then receives each generator command via
 * exec. The skeletons volume is first handed to the service's effective user ID, found by running
 * `id --user` in the service. Connection data is re-read from the SDK's additional data on every
 * call.
 */
package com.jetbrains.python.docker;

import com.google.common.base.Joiner;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.remote.process.DockerComposeProcessUtil;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerComposeSkeletonGenerator extends PyDockerSkeletonGeneratorBase {

  // Fallback user ID when the service's effective user cannot be determined
  private static final String ROOT_USER_ID = "0";

  public PyDockerComposeSkeletonGenerator(@Nullable Project project,
                                          @NotNull String skeletonsPath,
                                          @NotNull Sdk sdk) {
    super(project, skeletonsPath, sdk);
  }

  /**
   * Runs one command in a fresh service container with removal enabled, and captures its output
   * until the process ends or the timeout expires.
   */
  @NotNull
  protected ProcessOutput getProcessOutput(@NotNull String homePath,
                                           @NotNull String[] commandLine,
                                           @Nullable Map<String, String> extraEnv,
                                           int timeout) throws InvalidSdkException {
    String[] extendedCommandLine = addUnbuffered(homePath, commandLine);
    final ProcessOutput output;
    try {
      final ComposeServiceRunCmd serviceRunCmd = buildDockerComposeRunCmd(extraEnv, extendedCommandLine)
        .withRemove(true);

      output = new CapturingProcessRunner(serviceRunCmd.execute()).runProcess(timeout);
    }
    catch (ProcessNotCreatedException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      DockerComposeCliUtil.notifyDockerComposeExecutionFailed(getProject(), e);
      throw propagateRecoverableException(e);
    }
    catch (ServerRuntimeException | IOException | ExecutionException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      throw propagateRecoverableException(e);
    }
    return output;
  }

  /**
   * Builds the shared part of every run-service command: the local command line is translated
   * through the SDK path mappings into a remote command and working directory. The helpers shared
   * volume is attached, and the prepared skeletons volume is bound at the remote skeletons path.
   * Restart is disabled so a finished helper process is not restarted. Callers add removal or a
   * container name on the returned builder.
   */
  @NotNull
  private ComposeServiceRunCmd buildDockerComposeRunCmd(@Nullable Map<String, String> extraEnv, @NotNull String[] extendedCommandLine)
    throws ServerRuntimeException, RemoteSdkException, IOException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();

    final PyRemotePathMapper pathMapper = createPathMappings(getProject(), getRemoteSdkAdditionalData());

    Pair<String[], String> commandWithWorkingDir =
      RemoteProcessUtil.buildRemoteCommandLine(pathMapper, extendedCommandLine, null, data.getInterpreterPath());

    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    final SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime);

    // Must happen before the run command is built, because the volume name returned here is the
    // one bound into the container.
    String skeletonsVolume = prepareSkeletonsVolume();
    final VolumesBuilder volumesBinds = VolumesBuilder.builder();
    volumesBinds.addBoundVolume(getRemoteSkeletonsPath(), skeletonsVolume);

    return DockerComposeServiceClient.getInstance(dockerRuntime)
      .runServiceCmd()
      .withConfigurationPath(data.getComposeFilePaths())
      .withEnvs(data.getEnvs())
      .withServiceName(data.getComposeServiceName())
      .withCommand(commandWithWorkingDir.getFirst())
      .withWorkingDir(commandWithWorkingDir.getSecond())
      .withEnvironment(extraEnv)
      .withSharedVolume(helpersSharedVolume)
      .withVolumes(volumesBinds.build())
      .withRestartPolicy(RestartPolicy.noRestart());
  }

  private static final String IDLE_SCRIPT = "idle.py";

  private static final String IDLE_SCRIPT_STARTED_MESSAGE = "Idle script started";

  /**
   * Starts a service container running the idle helper script, so later commands can be exec'd
   * into it. It blocks until the script prints its start marker or the process dies, then looks
   * the container up by the name it was given.
   */
  @NotNull
  private RemoteDockerApplicationRuntime createIdleContainer(@NotNull String binaryPath)
    throws ServerRuntimeException, ExecutionException, IOException {
    RemoteDockerRuntime dockerRuntime = createDockerRuntime();
    // Derives the name from the hash of the SDK home path, so it is stable for one SDK. A hash can
    // be negative, e.g. "skeleton_generator_-12345".
    final String containerName = "skeleton_generator_" + FileUtil.toSystemIndependentName(getSdk().getHomePath()).hashCode();

    // A container left from an earlier run with the same name would make the named run fail, so it
    // is removed first.
    final RemoteDockerApplicationRuntime obsoleteContainer = dockerRuntime.findContainerByName(containerName);
    if (obsoleteContainer != null) {
      LOG.debug("Obsolete skeleton generation container " + containerName + " found and it will be removed");
      obsoleteContainer.removeContainer();
    }

    LOG.debug("Preparing idle container " + containerName + " for skeleton generation");
    // The start message is passed to the idle script as its argument, and the same string is
    // matched in the output below.
    String[] commandLine = new String[]{binaryPath, PythonHelpersLocator.getHelperPath(IDLE_SCRIPT), IDLE_SCRIPT_STARTED_MESSAGE};
    String binaryFolder = new File(binaryPath).getParent();
    String[] extendedCommandLine = addUnbuffered(binaryFolder, commandLine);

    // Sets the Python unbuffered flag in the environment so the start message reaches the output
    // listener without waiting for a buffer flush.
    final Map<String, String> env = PythonEnvUtil.setPythonUnbuffered(new HashMap<>());

    final ComposeServiceRunCmd serviceRunCmd = buildDockerComposeRunCmd(env, extendedCommandLine)
      .withName(containerName)
      .withRemove(true);

    final KillableColoredProcessHandler processHandler = serviceRunCmd.execute();

    // One count is enough: the latch opens on whichever comes first, termination or the start
    // message, and the termination check after the wait tells the two apart.
    final CountDownLatch latch = new CountDownLatch(1);
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        latch.countDown();
      }
    });
    processHandler.addColoredTextListener((text, attributes) -> {
      if (text.contains(IDLE_SCRIPT_STARTED_MESSAGE)) {
        latch.countDown();
      }
    });
    // Listeners are attached before startNotify so neither the start message nor an early
    // termination can be missed.
    processHandler.startNotify();

    try {
      LOG.debug("Waiting for the Idle script started message from the container " + containerName);
      // The wait has no timeout; it returns only on one of the two events counted down above.
      latch.await();
    }
    catch (InterruptedException e) {
      throw new ExecutionException(e);
    }
    // Reaching here with a terminated process means the latch was opened by termination, not by
    // the start message.
    if (processHandler.isProcessTerminated()) {
      throw new ExecutionException("The docker-compose process terminated unexpectedly: " +
                                   processHandler.getCommandLine());
    }
    final RemoteDockerApplicationRuntime container = dockerRuntime.findContainerByName(containerName);
    if (container == null) {
      throw new ExecutionException("Skeleton generation container " + containerName + " could not be found");
    }

    return container;
  }


  /**
   * Runs the generator for one module inside the shared idle container, creating that container on
   * the first call. The result is the captured output of the exec call.
   */
  public ProcessOutput runSkeletonGeneration(@NotNull String modname,
                                             @Nullable String modfilename,
                                             @Nullable List<String> assemblyRefs,
                                             @NotNull String binaryPath,
                                             @Nullable final String extraSyspath) throws InvalidSdkException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();

    try {
      RemoteDockerApplicationRuntime skeletonGenerationContainer;
      // The lock makes the check-and-create step atomic, so concurrent calls create at most one
      // idle container and all share it.
      synchronized (getSkeletonGenerationContainerLock()) {
        skeletonGenerationContainer = getSkeletonGenerationContainer();
        if (skeletonGenerationContainer == null) {
          skeletonGenerationContainer = createIdleContainer(binaryPath);
          setSkeletonGenerationContainer(skeletonGenerationContainer);
        }
      }
      String binaryFolder = new File(binaryPath).getParent();
      List<String> commandLine =
        buildSkeletonGeneratorCommandLine(modname, modfilename, assemblyRefs, binaryPath, extraSyspath);
      String[] extendedCommandLine = addUnbuffered(binaryFolder, ArrayUtil.toStringArray(commandLine));

      final PyRemotePathMapper pathMapper = createPathMappings(getProject(), getRemoteSdkAdditionalData());

      Pair<String[], String> commandWithWorkingDir =
        RemoteProcessUtil.buildRemoteCommandLine(pathMapper, extendedCommandLine, null, data.getInterpreterPath());
      // Only the translated command is handed to exec; the container already runs with the
      // service's configuration and volumes from createIdleContainer.
      return skeletonGenerationContainer.exec(commandWithWorkingDir.first);
    }
    catch (ProcessNotCreatedException e) {
      LOG.debug("Skeleton generation for " + modname + " failed", e);
      DockerComposeCliUtil.notifyDockerComposeExecutionFailed(getProject(), e);
      throw propagateRecoverableException(e);
    }
    catch (ServerRuntimeException | IOException | ExecutionException e) {
      LOG.debug("Skeleton generation for " + modname + " failed", e);
      throw propagateRecoverableException(e);
    }
  }

  /**
   * Gives the skeletons volume to the service's effective user so the generator, which runs as
   * that user, can write into it. The user is always non-empty here, at worst the fallback ID "0",
   * so the ownership change runs in every case.
   */
  @NotNull
  @Override
  protected String setupSkeletonsVolume() throws ExecutionException, ServerRuntimeException {
    String volumeName = getSkeletonsVolumeName();
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    String serviceName = data.getComposeServiceName();
    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    // Hand the skeletons volume over to the effective user of the service
    final String user = getServiceUser(dockerRuntime, data, serviceName);
    if (StringUtil.isNotEmpty(user)) {
      LOG.debug("User for service \"" + serviceName + "\" is " + user + ", permissions setup for skeletons volume \"" + volumeName + "\" required");
      changeOwnerForVolume(dockerRuntime, data, user, volumeName);
    }
    else {
      LOG.debug("User for service \"" + serviceName + "\" is default (root)");
    }
    return volumeName;
  }

  /**
   * Runs `chown -R <user> <remote skeletons path>` as ROOT_USER in a throwaway container of the
   * same service, with the volume bound at that path. A non-zero exit or other failed check
   * becomes a RemoteSdkException.
   */
  private void changeOwnerForVolume(@NotNull RemoteDockerRuntime dockerComposeClient,
                                    @NotNull PyDockerComposeProcessConnectionData data,
                                    @NotNull String user,
                                    @NotNull String volumeName) throws RemoteSdkException {
    try {
      final String serviceName = data.getComposeServiceName();

      final VolumesBuilder volumesBinds = VolumesBuilder.builder();
      volumesBinds.addBoundVolume(getRemoteSkeletonsPath(), volumeName);
      
      final ComposeServiceRunCmd runServiceCmd = DockerComposeServiceClient.getInstance(dockerComposeClient)
        .runServiceCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withUser(ROOT_USER)
        .withRemove(true)
        .withServiceName(serviceName)
        .withCommand("chown", "-R", user, getRemoteSkeletonsPath())
        .withVolumes(volumesBinds.build())
        .withRestartPolicy(RestartPolicy.noRestart());

      ProcessOutput serviceOutput = new CapturingProcessRunner(runServiceCmd.execute()).runProcess();
      if (!serviceOutput.checkSuccess(LOG)) {
        throw new RemoteSdkException("Failed to change permissions for skeletons volume");
      }
    }
    catch (IOException | ExecutionException e) {
      throw propagateRemoteSdkException("Failed to change owner of skeletons volume", e);
    }
  }

  /**
   * Runs `id --user` in a throwaway container of the service and parses its output; a run that
   * cannot start throws, while odd output falls back to the root ID.
   */
  @NotNull
  private static String getServiceUser(@NotNull RemoteDockerRuntime dockerRuntime,
                                       @NotNull PyDockerComposeProcessConnectionData data,
                                       @NotNull String serviceName) throws ExecutionException {
    final ProcessOutput processOutput;
    try {
      final ComposeServiceRunCmd runServiceCmd = DockerComposeServiceClient.getInstance(dockerRuntime)
        .runServiceCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withRemove(true)
        .withServiceName(serviceName)
        .withCommand("id", "--user");
      processOutput = new CapturingProcessRunner(runServiceCmd.execute()).runProcess();
    }
    catch (IOException e) {
      throw propagateRemoteSdkException("Failed to get effective user for docker-compose service", e);
    }
    return extractServiceUserId(processOutput);
  }

  /**
   * Never returns normally: it always throws, and the declared return type lets callers write
   * `throw propagateRemoteSdkException(...)` so the compiler sees the branch end. For example, a
   * message "Failed to change owner of skeletons volume" with a cause whose message is "denied"
   * produces "Failed to change owner of skeletons volume:\ndenied".
   */
  @Contract("_, _ -> fail")
  @NotNull
  private static RemoteSdkException propagateRemoteSdkException(@NotNull String message, @NotNull Throwable t) throws RemoteSdkException {
    StringBuilder b = new StringBuilder(message);
    String localizedMessageOfCause = t.getLocalizedMessage();
    if (StringUtil.isNotEmpty(localizedMessageOfCause)) {
      b.append(":\n").append(localizedMessageOfCause);
    }
    throw new RemoteSdkException(b.toString(), t);
  }

  /**
   * Takes the last non-empty line of a successful run, since earlier lines may hold other output,
   * and normalizes it through a long. For example, "warning\n1000\n" yields "1000", "0042" yields
   * "42", and "abc", empty output or a failed run all yield "0".
   */
  @NotNull
  static String extractServiceUserId(@NotNull ProcessOutput processOutput) {
    if (processOutput.checkSuccess(LOG)) {
      // Trimming drops trailing newlines, so the last scanned line is the final line that has
      // text.
      String stdout = processOutput.getStdout().trim();
      try (Scanner scanner = new Scanner(stdout)) {
        String lastLine = null;
        while (scanner.hasNextLine()) {
          lastLine = scanner.nextLine();
        }
        if (lastLine == null) {
          LOG.debug("Docker Compose stdout of the command to get effective user ID is empty");
        }
        else {
          try {
            // Checking that the output contains a number at all
            return String.valueOf(Long.parseLong(lastLine));
          }
          catch (NumberFormatException nfe) {
            LOG.debug("The last line of Docker Compose stdout does not contain effective user ID: " + lastLine);
          }
        }
      }
    }
    return ROOT_USER_ID;
  }

  /**
   * Derived anew on each call, so a change in the SDK's additional data is seen by the next
   * command.
   */
  @NotNull
  private PyDockerComposeProcessConnectionData getProcessConnectionData() {
    final PyRemoteSdkAdditionalData sdkAdditionalData = getRemoteSdkAdditionalData();
    return PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);
  }

  @NotNull
  @Override
  protected RemoteDockerRuntime createDockerRuntime() throws ServerRuntimeException, RemoteSdkException {
    return RemoteDockerRuntime.create(getProcessConnectionData().getAccount(), getProject());

  }

  /**
   * Fetches sources by starting a detached service container that runs a no-op command with the
   * given volume binds. It then copies the remote directory into the local target and removes the
   * container.
   */
  @Override
  protected void doDownloadSources(@NotNull String srcRemotePath,
                                   @NotNull File targetLocalDir,
                                   @NotNull VolumesBuilder volumesBinds,
                                   @Nullable Map<String, String> map) throws IOException, RemoteSdkException, ServerRuntimeException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());

    final ComposeServiceRunCmd runServiceCmd = DockerComposeServiceClient.getInstance(dockerRuntime)
      .runServiceCmd()
      .withConfigurationPath(data.getComposeFilePaths())
      .withEnvs(data.getEnvs())
      .withServiceName(data.getComposeServiceName())
      .withCommand(BIN_TRUE_CMD)
      .withVolumes(volumesBinds.build())
      .withRestartPolicy(RestartPolicy.noRestart());
    final RemoteDockerApplicationRuntime serviceApplicationRuntime;
    try {
      final String containerName = runServiceCmd.execDetached();
      serviceApplicationRuntime = DockerComposeProcessUtil.getDockerComposeContainer(dockerRuntime, containerName);
    }
    catch (RemoteSdkException e) {
      throw e;
    }
    catch (ExecutionException e) {
      throw new RemoteSdkException("Download failed");
    }
    // Uses the Docker machine of the account, matching the runtime the container was started on.
    serviceApplicationRuntime.downloadDirectoryAndRemove(srcRemotePath, targetLocalDir, map,
                                                         data.getAccount().getMachine());
  }
}
