/*
 * Extends the Docker agent deployment config with Python-specific setup. It maps a local command
 * and working directory to their remote forms through RemoteProcessUtil.buildRemoteCommandLine,
 * stores them as the container command and working directory, and adds volumes taken from the
 * helpers container. Either overload of setupRemoteCommandLine can be used, since the
 * GeneralCommandLine form flattens its input and forwards to the array form.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Pair;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerAgentDeploymentConfigImpl extends DockerAgentDeploymentConfigImpl {
  public PyDockerAgentDeploymentConfigImpl(@NotNull String image, @Nullable DockerVolumeBinding[] volumesBinding) {
    super(image, volumesBinding);
  }

  public void setupRemoteCommandLine(@NotNull PyRemotePathMapper pathMapper, @NotNull String[] command, @Nullable String currentDirectory, @NotNull String remoteSdkPath) {
    // The pair's first item is the remote command array and its second is the remote working
    // directory; both are applied to this config.
    Pair<String[], String> commandAndCurrentDirectory = RemoteProcessUtil.buildRemoteCommandLine(pathMapper, command, currentDirectory, remoteSdkPath);
    withCommand(commandAndCurrentDirectory.getFirst());
    withWorkingDir(commandAndCurrentDirectory.getSecond());
  }

  public void setupRemoteCommandLine(@NotNull PyRemotePathMapper pathMapper, @NotNull GeneralCommandLine commandLine, @NotNull String remoteSdkPath) {
    // The executable and its parameters are flattened into one array.
    String[] command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null));
    // With no work directory set, null is passed through to the builder.
    String currentDirectory = commandLine.getWorkDirectory() != null ? commandLine.getWorkDirectory().getPath() : null;
    setupRemoteCommandLine(pathMapper, command, currentDirectory, remoteSdkPath);
  }

  /**
   * Helper volumes come from PyDockerProcessUtil, and its I/O or server errors propagate to the
   * caller unchanged.
   */
  public void setupHelpers(RemoteDockerRuntime dockerRuntime) throws IOException, ServerRuntimeException {
    final DockerVolumesFrom[] helpersContainerVolumesFrom = PyDockerProcessUtil.getHelpersContainerVolumesFrom(dockerRuntime);
    withVolumesFrom(helpersContainerVolumesFrom);
  }
}
