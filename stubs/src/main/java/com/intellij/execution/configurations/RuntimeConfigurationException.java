// Stand-in for the host IDE's platform: a run configuration's settings that are wrong, with an optional quick fix.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
  private Runnable myQuickFix;

  public RuntimeConfigurationException(String message) {
    super(message);
  }

  public Runnable getQuickFix() {
    return myQuickFix;
  }

  public void setQuickFix(Runnable quickFix) {
    myQuickFix = quickFix;
  }
}
