// Stand-in for the host IDE's platform: what a run shows of its process (a console).
package com.intellij.execution.ui;

import javax.swing.JComponent;

public interface ExecutionConsole {
  JComponent getComponent();
}
