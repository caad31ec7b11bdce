/*
 * Presents a deployment target in the settings UI as either a single server or a named group of
 * servers, behind one interface. The static wrap method turns a WebServerGroupingWrap into the
 * matching implementation, and computeGroupedDeployable turns the edited state back into a
 * WebServerGroupingWrap. SingleServerGroupedDeployable passes name and project level through to
 * its one SettingsDeployable. It throws IllegalStateException from addServer, removeServer and
 * setName, so callers must check isSingleServer before using them.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SettingsGroupedDeployable {
  String getName();
  void setName(@NotNull final String name);

  boolean isSingleServer();

  List<SettingsDeployable> getDeployables();

  SettingsGroupedDeployable cloneGroup(@NotNull final List<DeploymentConfigurableTabProvider> providers,
                                              Project project,
                                              UserDataHolder sharedData);

  void addServer(@NotNull final SettingsDeployable item);

  boolean contains(SettingsDeployable serverSettings);

  boolean removeServer(@NotNull final SettingsDeployable server);

  @NotNull
  WebServerGroupingWrap computeGroupedDeployable();

  boolean isProjectLevel();
  void setIsProjectLevel(boolean value);

  @NotNull
  static SettingsGroupedDeployable wrap(@NotNull final WebServerGroupingWrap deployable) {
    // A single-server wrap becomes a SingleServerGroupedDeployable; otherwise a SettingsGroup is
    // built, copying the group's name and project level.
    if (deployable.isSingleServer()) {
      // The second argument is false here, while servers added to a group below are created with
      // true.
      final SettingsDeployable settingsDeployable = SettingsDeployable.create(deployable.getAsSingleServer(), false);
      return wrapDeployable(settingsDeployable);
    }
    else {
      final List<WebServerConfig> deployableServers = deployable.getServers();
      final SettingsGroup group = new SettingsGroup();
      group.setName(deployable.getName());
      group.setIsProjectLevel(deployable.isProjectLevel());
      // Servers are added in the order getServers returns them, so the group keeps that order.
      for (final WebServerConfig server : deployableServers) {
        final SettingsDeployable settingsDeployable = SettingsDeployable.create(server, true);
        group.addServer(settingsDeployable);
      }
      return group;
    }
  }

  @NotNull
  static SettingsGroupedDeployable wrapDeployable(@NotNull final SettingsDeployable item) {
    return new SingleServerGroupedDeployable(item);
  }

  /**
   * Makes a lone SettingsDeployable look like a group of one, so list-based code can handle both
   * kinds the same way.
   */
  class SingleServerGroupedDeployable implements SettingsGroupedDeployable {

    private final SettingsDeployable myDeployable;

    public SingleServerGroupedDeployable(SettingsDeployable deployable) {
      myDeployable = deployable;
    }

    @Override
    public String getName() {
      return myDeployable.getName();
    }

    @Override
    public boolean isSingleServer() {
      return true;
    }

    @Override
    public List<SettingsDeployable> getDeployables() {
      // Returns an immutable one-element list, so callers cannot add servers through it.
      return Collections.singletonList(myDeployable);
    }

    @Override
    public SettingsGroupedDeployable cloneGroup(@NotNull List<DeploymentConfigurableTabProvider> providers,
                                                Project project,
                                                UserDataHolder sharedData) {
      // Copies only the held deployable; providers, project and sharedData play no part in this
      // implementation.
      return new SingleServerGroupedDeployable(myDeployable.clone());
    }

    @Override
    public void addServer(@NotNull SettingsDeployable item) {
      throw new IllegalStateException("This is single server. Please check isSingleServer() before invoking this method");
    }

    @Override
    public boolean contains(SettingsDeployable serverSettings) {
      // Membership is decided by equals on the single held deployable.
      return myDeployable.equals(serverSettings);
    }

    @Override
    public boolean removeServer(@NotNull final SettingsDeployable server) {
      throw new IllegalStateException("This is single server. Please check isSingleServer() before invoking this method");
    }

    @Override
    @NotNull
    public WebServerGroupingWrap computeGroupedDeployable() {
      // Builds the server config from the current settings and wraps it as a single-server entry,
      // the reverse of the single-server branch of wrap.
      return WebServerGroupingWrap.wrap(myDeployable.computeWebServerConfig());
    }

    @Override
    public void setName(@NotNull String name) {
      throw new IllegalStateException("This is single server. Please check isSingleServer() before invoking this method");
    }

    @Override
    public boolean isProjectLevel() {
      return myDeployable.isProjectLevel();
    }

    @Override
    public void setIsProjectLevel(boolean value) {
      // Project level is stored on the wrapped deployable, so setting it here changes that shared
      // deployable too.
      myDeployable.setIsProjectLevel(value);
    }

    @Override
    public String toString() {
      return "SingleServerGroupedDeployable{" + myDeployable.getName() + '}';
    }

  }
}
