/*
 * Runs Python commands and the generator3.py skeleton generator inside Docker containers made from
 * the SDK's image, with the skeletons volume bound at the remote skeletons path. Both
 * getProcessOutput and the skeleton path build containers through createContainer, which fixes
 * environment, entrypoint, helpers and the path-mapped command line. The generator container is
 * kept through the base class under a shared lock, so repeated runSkeletonGeneration calls reuse
 * it and feed each module over stdin. setupSkeletonsVolume names the volume and gives it to the
 * image's user, and doDownloadSources copies a directory out of a short-lived container.
 */
package com.jetbrains.python.docker;

import com.google.common.base.Joiner;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerSkeletonGenerator extends PyDockerSkeletonGeneratorBase {
  public PyDockerSkeletonGenerator(@Nullable Project project, String skeletonsPath, Sdk sdk) {
    super(project, skeletonsPath, sdk);
  }

  @Override
  @NotNull
  public ProcessOutput getProcessOutput(String homePath, @NotNull String[] commandLine, Map<String, String> extraEnv, int timeout)
    throws InvalidSdkException {
    // Each call gets its own new container built from the adjusted command line, not the cached
    // generator container.
    commandLine = addUnbuffered(homePath, commandLine);
    final RemoteDockerApplicationRuntime applicationRuntime =
      createContainer(commandLine);
    try {
      // Runs the container to completion and returns its output; failures are logged at debug
      // level with the space-joined command line and rethrown as the exception
      // propagateRecoverableException returns.
      return applicationRuntime.startAndGetOutput();
    }
    catch (ServerRuntimeException | IOException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(commandLine), e);
      throw propagateRecoverableException(e);
    }
  }

  @Override
  @NotNull
  protected RemoteDockerRuntime createDockerRuntime() throws ServerRuntimeException, RemoteSdkException {
    // A new runtime is built on every call from the account in the SDK's Docker connection data.
    return RemoteDockerRuntime.create(getProcessConnectionData().getAccount(), getProject());
  }

  @Override
  public ProcessOutput runSkeletonGeneration(String modname, String modfilename, List<String> assemblyRefs, String binaryPath, String extraSyspath)
    throws InvalidSdkException {
    // Input is three lines per module: name, file name, and assembly refs joined by ';' (for
    // example ["a","b"] gives "a;b"), or an empty line when refs is null.
    final RemoteDockerApplicationRuntime container = getOrCreateSkeletonGenerationContainer(binaryPath, extraSyspath);
    try {
      container.startAndAttach();
      // Closing the PrintStream at the end of this block also closes the container's stdin, and
      // that happens before the wait for output below.
      try (PrintStream stdin = new PrintStream(container.getStdin())) {
        stdin.println(modname);
        stdin.println(modfilename);
        stdin.println(assemblyRefs != null ? StringUtil.join(assemblyRefs, ";") : "");
        stdin.flush();
      }
      return container.wait4AndGetOutput();
    }
    catch (ServerRuntimeException | IOException e) {
      LOG.debug("Skeleton generation for " + modname + " failed", e);
      throw propagateRecoverableException(e);
    }
  }

  @NotNull
  private RemoteDockerApplicationRuntime getOrCreateSkeletonGenerationContainer(String binaryPath, String extraSyspath)
    throws InvalidSdkException {
    // Check and create happen under the same lock, so concurrent callers cannot each build a
    // generator container; later callers get the stored one.
    synchronized (getSkeletonGenerationContainerLock()) {
      RemoteDockerApplicationRuntime skeletonGenerationContainer = getSkeletonGenerationContainer();
      if (skeletonGenerationContainer == null) {
        // The interpreter's directory is used as the home path for addUnbuffered, e.g.
        // "/usr/bin/python3" gives "/usr/bin"; getParent returns null for a bare file name.
        final String parentDir = new File(binaryPath).getParent();
        final List<String> commandLine = new ArrayList<>();
        commandLine.add(binaryPath);
        commandLine.add(PythonHelpersLocator.getHelperPath("generator3.py"));
        commandLine.add("-d");
        commandLine.add(getSkeletonsPath());
        // "-x" is added only when the IDE runs in internal mode.
        if (ApplicationManagerEx.getApplicationEx().isInternal()) {
          commandLine.add("-x");
        }
        // "-s" and its value are added only for a non-null, non-empty extra sys.path.
        if (!StringUtil.isEmpty(extraSyspath)) {
          commandLine.add("-s");
          commandLine.add(extraSyspath);
        }
        commandLine.add("-i");
        final String[] extendedCommandLine = addUnbuffered(parentDir, ArrayUtil.toStringArray(commandLine));
        skeletonGenerationContainer = createContainer(extendedCommandLine);
        setSkeletonGenerationContainer(skeletonGenerationContainer);
      }
      return skeletonGenerationContainer;
    }
  }

  @NotNull
  private RemoteDockerApplicationRuntime createContainer(@NotNull String[] extendedCommandLine) throws InvalidSdkException {
    // Connection data and path mappings are resolved again on each call rather than cached.
    final PyRemoteSdkAdditionalData sdkAdditionalData = getRemoteSdkAdditionalData();
    final PyDockerProcessConnectionData data = PyDockerProcessUtil.getPyDockerProcessConnectionData(sdkAdditionalData);
    final PyRemotePathMapper pathMapper = createPathMappings(getProject(), sdkAdditionalData);

    try {
      final RemoteDockerRuntime dockerRuntime = createDockerRuntime();
      // The volume from prepareSkeletonsVolume is bound at the remote skeletons path, so generator
      // output lands in that volume.
      final VolumesBuilder bindingBuilder = VolumesBuilder.builder().addBoundVolume(getRemoteSkeletonsPath(), prepareSkeletonsVolume());
      final Map<String, String> env = new HashMap<>();
      PythonEnvUtil.setPythonUnbuffered(env);
      // Marks the process as a remote run and keeps Python output unbuffered so it can be read
      // while the container runs.
      env.put("JETBRAINS_REMOTE_RUN", "1");
      final PyDockerAgentDeploymentConfigImpl
        config = new PyDockerAgentDeploymentConfigImpl(data.getImage(), bindingBuilder.build());
      config.withEnvs(env);
      // An empty entrypoint overrides any entrypoint in the image, so the configured command line
      // is what the container executes.
      config.withEntrypoint(new String[0]);
      config.setupHelpers(dockerRuntime);
      // Local paths in the command line are translated with the path mapper, and the SDK's
      // interpreter path is passed along.
      config.setupRemoteCommandLine(pathMapper, extendedCommandLine, null, sdkAdditionalData.getInterpreterPath());

      return RemoteDockerApplicationRuntime.createWithPullImage(dockerRuntime, config);
    }
    catch (ServerRuntimeException | IOException | RemoteSdkException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      throw propagateRecoverableException(e);
    }
  }

  @Override
  @NotNull
  protected String setupSkeletonsVolume() throws ServerRuntimeException, RemoteSdkException, IOException {
    final String volumeName = computeSkeletonsVolumeName();
    final PyDockerProcessConnectionData data = getProcessConnectionData();
    LOG.debug("Setting up volume \"" + volumeName + "\" for skeletons for image \"" + data.getImage() + "\"");
    final RemoteDockerRuntime dockerRuntime = createDockerRuntime();
    final DockerAgentApplication image = dockerRuntime.findImageByName(data.getImage());
    // The user is null when the image is not found; otherwise it is read through an agent task.
    final String user = image == null ? null : dockerRuntime.executeAgentTask(() -> image.getImageUser());
    // A null or empty user means the image runs as root, so no ownership change is needed.
    if (StringUtil.isNotEmpty(user)) {
      LOG.debug("User for image \"" + data.getImage() + "\" is " + user + ", permissions setup for skeletons volume \"" + volumeName + "\" required");
      final VolumesBuilder volumesBuilder = VolumesBuilder.builder().addBoundVolume(getRemoteSkeletonsPath(), volumeName);
      // A root container with no entrypoint runs "chown -R <user> <remote skeletons path>" on the
      // volume; for user "app" the image's user then owns the skeletons.
      final DockerAgentDeploymentConfigImpl config = new DockerAgentDeploymentConfigImpl(data.getImage(), volumesBuilder.build())
        .withUser(ROOT_USER)
        .withEntrypoint(ArrayUtil.EMPTY_STRING_ARRAY)
        .withCommand("chown", "-R", user, getRemoteSkeletonsPath());
      final RemoteDockerApplicationRuntime applicationRuntime = RemoteDockerApplicationRuntime.create(dockerRuntime, config);
      final ProcessOutput output = applicationRuntime.startAndGetOutput();
      // A failed chown stops setup with a RemoteSdkException instead of returning the volume name.
      if (!output.checkSuccess(LOG)) {
        throw new RemoteSdkException("Failed to change owner of skeletons volume for Docker image \"" + data.getImage() + "\"");
      }
    }
    else {
      LOG.debug("User for image \"" + data.getImage() + "\" is default (root)");
    }
    return volumeName;
  }

  @NotNull
  private PyDockerProcessConnectionData getProcessConnectionData() {
    final PyRemoteSdkAdditionalData sdkAdditionalData = getRemoteSdkAdditionalData();
    return PyDockerProcessUtil.getPyDockerProcessConnectionData(sdkAdditionalData);
  }

  @Override
  protected void doDownloadSources(@NotNull String srcRemotePath,
                                   @NotNull File targetLocalDir,
                                   @NotNull VolumesBuilder bindingBuilder,
                                   @Nullable Map<String, String> pathMapping) throws RemoteSdkException, IOException, ServerRuntimeException {
    final PyDockerProcessConnectionData data = getProcessConnectionData();
    final RemoteDockerRuntime dockerRuntime = createDockerRuntime();
    DockerAgentDeploymentConfigImpl
      deploymentConfig = new DockerAgentDeploymentConfigImpl(data.getImage(), bindingBuilder.build()).withCommand(BIN_TRUE_CMD);
    RemoteDockerApplicationRuntime applicationRuntime = RemoteDockerApplicationRuntime.create(dockerRuntime, deploymentConfig);
    applicationRuntime.downloadDirectoryAndRemove(srcRemotePath, targetLocalDir, pathMapping, data.getAccount().getMachine());
  }
}
