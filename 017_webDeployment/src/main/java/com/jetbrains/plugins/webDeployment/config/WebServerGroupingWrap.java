package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of the servers list: one server on its own (named and leveled as the server), or a named group of servers.
 */
public class WebServerGroupingWrap {
  private String myName;
  private boolean myProjectLevel;
  private final boolean mySingleServer;
  private final List<WebServerConfig> myServers = new ArrayList<>();

  public WebServerGroupingWrap(@NotNull String name, boolean projectLevel, @NotNull List<WebServerConfig> servers) {
    myName = name;
    myProjectLevel = projectLevel;
    mySingleServer = false;
    // Copies the list, not the servers: the group and the caller hold the same server objects.
    myServers.addAll(servers);
  }

  /**
   * Name and level stay unset; the getters read them from the server.
   */
  private WebServerGroupingWrap(@NotNull WebServerConfig server) {
    mySingleServer = true;
    myServers.add(server);
  }

  @NotNull
  public static WebServerGroupingWrap wrap(@NotNull WebServerConfig server) {
    return new WebServerGroupingWrap(server);
  }

  public boolean isSingleServer() {
    return mySingleServer;
  }

  @NotNull
  public WebServerConfig getAsSingleServer() {
    if (!mySingleServer) throw new IllegalStateException("Group '" + myName + "' is not a single server");
    return myServers.get(0);
  }

  /** A single server's name is the server's. */
  public String getName() {
    return mySingleServer ? StringUtil.notNullize(myServers.get(0).getName()) : myName;
  }

  public void setName(@NotNull String name) {
    // Renames the wrapped server object itself, not a copy.
    if (mySingleServer) myServers.get(0).setName(name); else myName = name;
  }

  public boolean isProjectLevel() {
    return mySingleServer ? myServers.get(0).isProjectLevel() : myProjectLevel;
  }

  public void setIsProjectLevel(boolean projectLevel) {
    // Every server gets the group's level, so members never differ from their group. For a single
    // server only the server's level is ever read.
    myProjectLevel = projectLevel;
    for (WebServerConfig server : myServers) server.setIsProjectLevel(projectLevel);
  }

  /** The servers, in order (one for a single server); a group's list can be changed. */
  @NotNull
  public List<WebServerConfig> getServers() {
    // Unmodifiable for a single server so it always holds exactly one. A group's live list is
    // returned, so edits change the group.
    return mySingleServer ? Collections.unmodifiableList(myServers) : myServers;
  }

  /** A copy with copies of the servers. */
  @NotNull
  public WebServerGroupingWrap copy() {
    // The clones keep the servers' ids, so the copy names the same servers.
    if (mySingleServer) return wrap(myServers.get(0).clone());
    List<WebServerConfig> servers = new ArrayList<>();
    for (WebServerConfig server : myServers) servers.add(server.clone());
    return new WebServerGroupingWrap(myName, myProjectLevel, servers);
  }

  @Override
  public String toString() {
    return (mySingleServer ? "" : "group ") + getName() + myServers;
  }
}
