// Stand-in for the host IDE's platform: a run configuration a producer made for a context, with its stored settings.
package com.intellij.execution.actions;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;

public class ConfigurationFromContext {
  private final RunnerAndConfigurationSettings mySettings;

  public ConfigurationFromContext(RunnerAndConfigurationSettings settings) {
    mySettings = settings;
  }

  public RunConfiguration getConfiguration() {
    return mySettings.getConfiguration();
  }

  public RunnerAndConfigurationSettings getConfigurationSettings() {
    return mySettings;
  }
}
