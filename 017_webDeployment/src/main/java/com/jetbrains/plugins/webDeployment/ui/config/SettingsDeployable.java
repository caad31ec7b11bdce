package com.jetbrains.plugins.webDeployment.ui.config;

import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import org.jetbrains.annotations.NotNull;

/**
 * A server as the settings page edits it: a copy of its configuration, and whether it sits in a group.
 */
public class SettingsDeployable implements Cloneable {
  private WebServerConfig myServer;
  private final boolean myInGroup;

  private SettingsDeployable(@NotNull WebServerConfig server, boolean inGroup) {
    myServer = server;
    myInGroup = inGroup;
  }

  /** Edits a copy of the server. */
  @NotNull
  public static SettingsDeployable create(@NotNull WebServerConfig server, boolean inGroup) {
    // The page edits a clone, so its changes do not reach the config passed in.
    return new SettingsDeployable(server.clone(), inGroup);
  }

  public String getId() { return myServer.getId(); }
  /**
   * Setters write through to the edited copy.
   */
  public void setId(String id) { myServer.setId(id); }
  public String getName() { return myServer.getName(); }
  public void setName(String name) { myServer.setName(name); }
  public boolean isProjectLevel() { return myServer.isProjectLevel(); }
  public void setIsProjectLevel(boolean value) { myServer.setIsProjectLevel(value); }
  public boolean isInGroup() { return myInGroup; }

  /** The configuration being edited (changes go to it). */
  @NotNull
  public WebServerConfig getServer() {
    return myServer;
  }

  /** A copy of the configuration as edited. */
  @NotNull
  public WebServerConfig computeWebServerConfig() {
    // Returns a copy, so callers cannot change the state being edited.
    return myServer.clone();
  }

  @Override
  public SettingsDeployable clone() {
    try {
      // super.clone shares myServer. Replacing it with a copy lets the two objects be edited
      // separately, while myInGroup carries over.
      SettingsDeployable clone = (SettingsDeployable)super.clone();
      clone.myServer = myServer.clone();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      // Not reached while this class implements Cloneable.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return "SettingsDeployable{" + myServer.getName() + "}";
  }
}
