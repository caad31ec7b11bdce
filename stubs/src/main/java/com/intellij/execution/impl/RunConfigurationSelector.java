// Stand-in for the host IDE's platform: selects a configuration in the Run/Debug Configurations dialog (in its data context).
package com.intellij.execution.impl;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.actionSystem.DataKey;

public interface RunConfigurationSelector {
  DataKey<RunConfigurationSelector> KEY = DataKey.create("RunConfigurationSelector");

  void select(RunConfiguration configuration);
}
