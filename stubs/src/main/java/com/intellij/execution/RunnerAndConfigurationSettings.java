// Stand-in for the host IDE's platform: a run configuration as stored: its name and the configuration.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

public interface RunnerAndConfigurationSettings {
  String getName();

  RunConfiguration getConfiguration();
}
