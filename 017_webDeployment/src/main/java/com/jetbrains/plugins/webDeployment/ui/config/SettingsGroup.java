package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A named group of servers as the settings page edits it; its servers take its level.
 */
public class SettingsGroup implements SettingsGroupedDeployable {
  /**
   * Every member's level equals myProjectLevel: setIsProjectLevel pushes the level to all members,
   * and addServer sets it on each new one.
   */
  private String myName;
  private boolean myProjectLevel;
  private final List<SettingsDeployable> myDeployables = new ArrayList<>();

  @Override public String getName() { return myName; }
  @Override public void setName(@NotNull String name) { myName = name; }
  /**
   * A group is never a single server, even when it holds one server or none.
   */
  @Override public boolean isSingleServer() { return false; }
  @Override public List<SettingsDeployable> getDeployables() { return myDeployables; }
  @Override public boolean isProjectLevel() { return myProjectLevel; }

  /**
   * The group's level is pushed to every member, so a group never mixes project and IDE level
   * servers.
   */
  @Override
  public void setIsProjectLevel(boolean value) {
    myProjectLevel = value;
    for (SettingsDeployable deployable : myDeployables) deployable.setIsProjectLevel(value);
  }

  /**
   * Each member is cloned, so edits to the copy's servers leave this group's servers as they were.
   */
  @Override
  public SettingsGroupedDeployable cloneGroup(@NotNull List<DeploymentConfigurableTabProvider> providers, Project project, UserDataHolder sharedData) {
    SettingsGroup clone = new SettingsGroup();
    clone.myName = myName;
    clone.myProjectLevel = myProjectLevel;
    for (SettingsDeployable deployable : myDeployables) clone.myDeployables.add(deployable.clone());
    return clone;
  }

  @Override
  public void addServer(@NotNull SettingsDeployable item) {
    // The item's own level is overwritten, so it always joins at the group's level.
    item.setIsProjectLevel(myProjectLevel);
    myDeployables.add(item);
  }

  @Override
  public boolean contains(SettingsDeployable serverSettings) {
    return myDeployables.contains(serverSettings);
  }

  @Override
  public boolean removeServer(@NotNull SettingsDeployable server) {
    // Returns false when the server is not a member; this and contains match by the deployables'
    // equals.
    return myDeployables.remove(server);
  }

  @NotNull
  @Override
  public WebServerGroupingWrap computeGroupedDeployable() {
    // Servers come out in member order; an empty group gives an empty list.
    List<WebServerConfig> servers = new ArrayList<>();
    for (SettingsDeployable deployable : myDeployables) servers.add(deployable.computeWebServerConfig());
    return new WebServerGroupingWrap(myName, myProjectLevel, servers);
  }

  @Override
  public String toString() {
    return "SettingsGroup{" + myName + ", " + myDeployables + "}";
  }
}
