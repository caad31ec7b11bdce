/*
 * Keeps one runtimes manager per Docker API URL, creating each lazily on first request, and
 * reports the first connected manager as the active one.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRuntimesManagerServiceImpl implements DockerRuntimesManagerService {
  /**
   * A linked map keeps insertion order, so when several managers are connected, the one registered
   * earliest is returned as active.
   */
  private final Map<String, DockerRuntimesManager> myAllManagers = new LinkedHashMap<>();

  @Override
  @Nullable
  public DockerRuntimesManager getActiveManager() {
    return myAllManagers.values().stream()
      .filter(DockerRuntimesManager::isConnected)
      .findFirst()
      .orElse(null);
  }

  @Override
  @NotNull
  public DockerRuntimesManager findOrCreateManagerFor(@NotNull DockerCloudConfiguration serverConfig) {
    // Configurations with the same API URL share one manager; a later configuration never replaces
    // the manager built from the first.
    return myAllManagers.computeIfAbsent(serverConfig.getApiUrl(), k -> new DockerRuntimesManagerImpl(serverConfig));
  }
}
