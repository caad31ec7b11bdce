package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.sftp.SftpAdvancedOptions;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The deployment servers and groups a project sees: the project's own and the IDE's. Without a project (or for the default
 * project) only the IDE's.
 */
public interface GroupedServersConfigManager {
  @NotNull
  static GroupedServersConfigManager getInstance(@Nullable Project project) {
    // The default project uses the IDE-level service, the same as a null project, so servers added
    // there are shared rather than kept per project.
    return project == null || project.isDefault() ? ServiceManager.getService(GroupedServersConfigManager.class)
                                                  : project.getService(GroupedServersConfigManager.class);
  }

  /** Replaces all servers and groups with copies of the given ones. */
  void setGroupedServers(@NotNull List<WebServerGroupingWrap> groups);

  void addServer(WebServerConfig newServer);

  boolean removeServer(@Nullable String serverId);

  /** Moves the server to the other level. */
  WebServerConfig moveServer(WebServerConfig config);

  boolean hasServers(boolean remoteOnly);

  @NotNull
  List<WebServerGroupingWrap> getGroupedServers();

  @NotNull
  @Deprecated
  List<WebServerConfig> getFlattenedServers(boolean remoteOnly);

  @NotNull
  List<WebServerConfig> getFlattenedServers();

  @NotNull
  SftpAdvancedOptions getSftpAdvancedOptions();

  void setSftpAdvancedOptions(@NotNull SftpAdvancedOptions options);

  @Nullable
  default WebServerConfig findServer(@Nullable String serverId) {
    // Matches on id, and the first match in flattened order wins.
    for (WebServerConfig server : getFlattenedServers()) {
      if (server.getId().equals(serverId)) return server;
    }
    return null;
  }

  @Nullable
  default WebServerConfig findServerByName(@Nullable String name) {
    for (WebServerConfig server : getFlattenedServers()) {
      // Servers without a name are skipped, so a null name never matches. The first server with
      // the name wins.
      if (server.getName() != null && server.getName().equals(name)) return server;
    }
    return null;
  }
}
