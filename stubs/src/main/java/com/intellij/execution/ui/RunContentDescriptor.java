// Stand-in for the host IDE's platform: what the Run tool window shows of a run: its console, process, component and name.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.JComponent;

public class RunContentDescriptor {
  private final ExecutionConsole myExecutionConsole;
  private final ProcessHandler myProcessHandler;
  private final JComponent myComponent;
  private final String myDisplayName;

  public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component, String displayName) {
    myExecutionConsole = executionConsole;
    myProcessHandler = processHandler;
    myComponent = component;
    myDisplayName = displayName;
  }

  /** With the icon of its tab (not shown here). */
  public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component, String displayName,
                              javax.swing.Icon icon) {
    // The icon is dropped in this stub; the platform's descriptor keeps it for its tab.
    this(executionConsole, processHandler, component, displayName);
  }

  public ExecutionConsole getExecutionConsole() { return myExecutionConsole; }

  public ProcessHandler getProcessHandler() { return myProcessHandler; }

  public JComponent getComponent() { return myComponent; }

  public String getDisplayName() { return myDisplayName; }
}
