// Stand-in for the host IDE's platform: a way of running a configuration (run, debug...), registered at the extension point executor.
package com.intellij.execution;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class Executor {
  public static final ExtensionPointName<Executor> EXECUTOR_EXTENSION_NAME = ExtensionPointName.create("com.intellij.executor");

  public abstract String getId();

  public abstract String getActionName();

  /**
   * These give null or the action name here; the platform makes them abstract.
   */
  public String getToolWindowId() { return null; }

  public javax.swing.Icon getToolWindowIcon() { return null; }

  public javax.swing.Icon getIcon() { return null; }

  public javax.swing.Icon getDisabledIcon() { return null; }

  public String getDescription() { return getActionName(); }

  /** The text of the action starting a configuration with this executor (&amp; marks the mnemonic). */
  public String getStartActionText() { return getActionName(); }

  public String getContextActionId() { return null; }

  public String getHelpId() { return null; }

  /** The registered executor of the id, or null. */
  public static Executor findExecutorById(String id) {
    for (Executor executor : EXECUTOR_EXTENSION_NAME.getExtensionList()) if (executor.getId().equals(id)) return executor;
    return null;
  }
}
