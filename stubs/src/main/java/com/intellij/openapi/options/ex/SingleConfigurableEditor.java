// Stand-in for the host IDE's platform: the dialog that shows one settings page.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;

public class SingleConfigurableEditor extends DialogWrapper {
  private final Configurable myConfigurable;

  public SingleConfigurableEditor(Project project, Configurable configurable) {
    super(project);
    myConfigurable = configurable;
    setTitle(configurable.getDisplayName());
  }

  public Configurable getConfigurable() { return myConfigurable; }

  @Override
  protected JComponent createCenterPanel() { return myConfigurable.createComponent(); }
}
