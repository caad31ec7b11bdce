// Stand-in for the host IDE's platform: a run configuration as stored: its name.
package com.intellij.execution;

public interface RunnerAndConfigurationSettings {
  String getName();
}
