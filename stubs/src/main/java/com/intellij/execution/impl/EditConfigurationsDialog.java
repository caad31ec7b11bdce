// Stand-in for the host IDE's platform: the dialog editing the project's run configurations (no window: the test dialogs answer it).
package com.intellij.execution.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class EditConfigurationsDialog extends DialogWrapper {
  public EditConfigurationsDialog(Project project) {
    super(project);
    setTitle("Run/Debug Configurations");
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JPanel();
  }

  public javax.swing.JComponent getPreferredFocusedComponent() { return getContentPanel(); }
}
