package com.jetbrains.plugins.webDeployment.ui.config;

import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.Nullable;

/**
 * A choice of a server, or of a group of servers by its name.
 */
public class ServerOrGroup {
  private WebServerConfig myServer;
  private String myGroupName;

  @Nullable
  public WebServerConfig getServer() { return myServer; }

  /**
   * Setting either one clears the other, so at most one is non-null. Both null means no choice.
   */
  public ServerOrGroup setServer(@Nullable WebServerConfig server) {
    myServer = server;
    myGroupName = null;
    return this;
  }

  @Nullable
  public String getGroupName() { return myGroupName; }

  public ServerOrGroup setGroupName(@Nullable String groupName) {
    myGroupName = groupName;
    myServer = null;
    return this;
  }
}
