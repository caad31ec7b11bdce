package com.jetbrains.plugins.webDeployment.ui.config;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/**
 * A tab of a server's settings (its connection, its mappings, ...), ordered by weight.
 */
public interface DeploymentConfigurableTab {
  @NotNull
  String getTitle();

  int getWeight();

  @NotNull
  JComponent getComponent();

  /** Shows the server's settings. */
  void reset(@NotNull SettingsDeployable deployable);

  boolean isModified(@NotNull SettingsDeployable deployable);

  /** Stores the tab's fields in the server (forTheSameServer false: a copy made of it). */
  void applyTo(@NotNull SettingsDeployable deployable, boolean forTheSameServer);

  /**
   * By default the whole tab component takes focus.
   */
  default JComponent getPreferredFocusedComponent() {
    return getComponent();
  }
}
