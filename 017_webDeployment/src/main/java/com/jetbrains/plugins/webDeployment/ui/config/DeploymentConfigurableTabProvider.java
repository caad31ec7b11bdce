package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the servers settings page a tab of each server's settings and keeps the data of that tab (shared across the page in
 * the data holder) through the page's round trip.
 */
public interface DeploymentConfigurableTabProvider {
  /**
   * Providers are registered under this id as extensions.
   */
  ExtensionPointName<DeploymentConfigurableTabProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.plugins.webDeployment.deploymentConfigurableTabProvider");

  /**
   * Null means this provider adds no tab for the server.
   */
  @Nullable
  DeploymentConfigurableTab createTab(@Nullable Project project, @NotNull DeploymentConfigurableForm form, @NotNull UserDataHolder dataHolder);

  default void reset(@Nullable Project project, @NotNull UserDataHolder dataHolder) {
  }

  default void apply(@Nullable Project project, @NotNull List<? extends SettingsGroupedDeployable> items, @NotNull UserDataHolder dataHolder) {
  }

  default void onItemCreated(@Nullable Project project, @NotNull SettingsDeployable item, @NotNull UserDataHolder dataHolder) {
  }

  default void onItemDeleted(@Nullable Project project, @NotNull SettingsDeployable item, @NotNull UserDataHolder dataHolder) {
  }

  /**
   * The default true means the provider keeps no per-server data that could differ between the two
   * items.
   */
  default boolean dataIsEqual(@Nullable Project project, @NotNull SettingsDeployable o1, @NotNull SettingsDeployable o2, @NotNull UserDataHolder dataHolder) {
    return true;
  }
}
