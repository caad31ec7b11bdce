// Stand-in for the host IDE's platform: settings of a run configuration that still run, with a warning (and maybe a quick fix).
package com.intellij.execution.configurations;

public class RuntimeConfigurationWarning extends RuntimeConfigurationException {
  public RuntimeConfigurationWarning(String message) {
    super(message);
  }

  public RuntimeConfigurationWarning(String message, Runnable quickFix) {
    super(message);
    setQuickFix(quickFix);
  }
}
