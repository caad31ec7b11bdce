/*
 * Tracks the connection state for one Docker configuration. serverConnected creates a runtime
 * cache on its first call and returns that same cache until serverDisconnected clears it, and each
 * transition is published on the application message bus. isConnected and the compose status
 * lookup both depend on whether a cache currently exists.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerServerRuntimeInstance;
import com.intellij.openapi.application.ApplicationManager;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRuntimesManagerImpl implements DockerRuntimesManagerService.DockerRuntimesManager {

  private final DockerCloudConfiguration myDockerConfig;
  private DockerRuntimesCache myRuntimesCache;

  public DockerRuntimesManagerImpl(@NotNull DockerCloudConfiguration dockerConfig) {
    myDockerConfig = dockerConfig;
  }

  public DockerRuntimesCache serverConnected(@NotNull DockerServerRuntimeInstance serverRuntime) {
    // Repeated connect calls reuse the existing cache and publish the connected event only once.
    if (myRuntimesCache == null) {
      DockerRuntimeContext context = DockerRuntimeContext.createFor(serverRuntime);
      myRuntimesCache = new DockerRuntimesCache(this, context);
      syncPublisher().connectionChanged(this, true);
    }
    return myRuntimesCache;
  }

  public void serverDisconnected(@NotNull DockerServerRuntimeInstance serverRuntime) {
    myRuntimesCache = null;
    // The disconnected event is published on every call, even when no cache existed.
    syncPublisher().connectionChanged(this, false);
  }

  @Override
  public boolean isConnected() {
    return myRuntimesCache != null;
  }

  @Override
  @Nullable
  public DockerRuntimesManagerService.ComposeServiceStatus findComposeServiceStatus(@NotNull String project, @NotNull String service) {
    // Each mapping step can produce null, so the result is null when disconnected, when the
    // project or service is unknown, or when the container status is null.
    return Optional.ofNullable(myRuntimesCache).map(cache -> cache.findComposeApplicationRuntime(project)).map(
    appRt -> appRt.findService(service)).map(rt -> rt.getContainerStatus()).orElse(null);
  }

  @NotNull
  private static DockerRuntimesManagerService.DockerRuntimesListener syncPublisher() {
    return ApplicationManager.getApplication().getMessageBus().syncPublisher(DockerRuntimesManagerService.DOCKER_RUNTIMES_MANAGER_TOPIC);
  }
}
