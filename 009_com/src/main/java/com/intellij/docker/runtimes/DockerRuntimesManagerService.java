package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.util.messages.Topic;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one runtimes manager per Docker server (by API URL); listeners hear of connections and of each refresh's changes.
 */
public interface DockerRuntimesManagerService {
  /**
   * Subscribers hear of connection changes and of each refresh's delta.
   */
  Topic<DockerRuntimesListener> DOCKER_RUNTIMES_MANAGER_TOPIC = new Topic<>("Docker runtimes", DockerRuntimesListener.class);

  @NotNull
  static DockerRuntimesManagerService getInstance() {
    // An application-level service, not tied to a project.
    return ServiceManager.getService(DockerRuntimesManagerService.class);
  }

  @Nullable
  DockerRuntimesManager getActiveManager();

  /**
   * Never null: returns the manager already kept for that server, or makes one.
   */
  @NotNull
  DockerRuntimesManager findOrCreateManagerFor(@NotNull DockerCloudConfiguration serverConfig);

  enum ComposeServiceStatus {
    DEPLOYED, NOT_DEPLOYED
  }

  interface DockerRuntimesManager {
    boolean isConnected();

    /**
     * May return null, so callers must handle a missing status.
     */
    @Nullable
    ComposeServiceStatus findComposeServiceStatus(@NotNull String project, @NotNull String service);
  }

  interface DockerRuntimesListener {
    void connectionChanged(@NotNull DockerRuntimesManager manager, boolean connected);

    /**
     * The delta lists the runtimes that are new, deleted or changed in status in this refresh.
     */
    void runtimesRefreshed(@NotNull DockerRuntimesManager manager, @NotNull Delta delta);

    interface Delta {
      @NotNull
      List<DockerApplicationRuntime> getNewRuntimes();

      @NotNull
      List<DockerApplicationRuntime> getDeleted();

      @NotNull
      List<DockerApplicationRuntime> getStatusChanged();
    }
  }
}
