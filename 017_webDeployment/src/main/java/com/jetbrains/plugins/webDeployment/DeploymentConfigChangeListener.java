package com.jetbrains.plugins.webDeployment;

/**
 * Told when the deployment settings change: the servers, the options, the excluded paths.
 */
public interface DeploymentConfigChangeListener {
  /**
   * The defaults do nothing, so a listener overrides only the changes it needs.
   */
  default void deploymentConfigChanged() {
  }

  default void optionsChanged() {
  }

  default void excludedPathsChanged() {
  }
}
