package com.intellij.docker.agent;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.remoteServer.agent.util.CloudAgentErrorHandler;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;
import com.intellij.remoteServer.agent.util.CloudRemoteApplication;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A container (when it has a container id) or an image of the engine, as the agent sees it. */
public interface DockerAgentApplication extends CloudRemoteApplication {
  /**
   * Shared empty array to return where there are no applications.
   */
  DockerAgentApplication[] EMPTY_ARRAY = new DockerAgentApplication[0];

  /**
   * Null for an image, which has no container.
   */
  String getContainerId();

  String getContainerName();

  String[] getContainerNames();

  /**
   * One of the engine's status texts that DockerUtil reads, such as "Up 3 minutes" or "Created".
   */
  String getContainerStatus();

  Map<String, String> getContainerLabels();

  String getImageId();

  String[] getImageRepoTags();

  String getImageParentId();

  @Nullable
  String getPresentableName();

  /**
   * Never null, unlike getPresentableName, so it can serve as a key.
   */
  @NotNull
  String getUniqueName();

  void startContainer();

  void stopContainer();

  void stopContainerImmediate(@NotNull CloudAgentErrorHandler errorHandler);

  void deleteContainer();

  void deleteContainerWithVolumes();

  void deleteImage();

  /** Creates a container of this image and starts it; its id. */
  String createContainer();

  void showLog(@NotNull CloudAgentLoggingHandler loggingHandler);

  void attach(@NotNull CloudAgentLoggingHandler loggingHandler);

  /**
   * Output goes to the logging handler under logName. The returned process can be cancelled or
   * awaited.
   */
  OngoingProcess exec(@NotNull CloudAgentLoggingHandler loggingHandler, @NotNull String[] command, @NotNull String logName);

  /**
   * includeErr adds the command's error output to what the future yields.
   */
  CompletableFuture<byte[]> captureExecOutput(String[] command, boolean includeErr);

  String computeInspectJson();

  String computeProcessesJson();

  DockerAgentContainerInspection inspect();

  /**
   * Returns while the push goes on. Progress and the outcome arrive through the callback.
   */
  OngoingProcess pushImage(@NotNull DockerAgentRepositoryConfig repositoryConfig, @NotNull DockerAgentProgressCallback progressCallback);

  ContainerUpdateResult updateContainer(@NotNull DockerAgentContainerConfig config);

  InputStream copyArchiveFromContainer(String sourceDirPath);

  void copyArchiveToContainer(String remoteDirPath, String localDirPath);

  String getImageUser();

  /**
   * Blocks until the container exits, then returns its exit code.
   */
  int waitForExit();

  int waitForExitImmediate(@NotNull CloudAgentErrorHandler errorHandler);

  /** What an update of a container did: the image, the container it removed and the one it created. */
  interface ContainerUpdateResult {
    @NotNull
    String getImageId();

    /**
     * Null where the update created no container.
     */
    @Nullable
    String getCreatedContainerId();

    @Nullable
    DockerAgentApplication getCreatedAgentApplication();

    /**
     * Null where the update removed no container.
     */
    @Nullable
    String getRemovedContainerId();
  }
}
