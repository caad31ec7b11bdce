// Stand-in for the host IDE's web support: the dialog of a per-file mappings page (its panel; OK applies the page).
package com.intellij.webcore.libraries.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.Component;
import javax.swing.JComponent;

public class PerFileMappingsDialogWrapper extends DialogWrapper {
  private final UnnamedConfigurable myConfigurable;

  public PerFileMappingsDialogWrapper(Component parent, UnnamedConfigurable configurable) {
    super((com.intellij.openapi.project.Project)null);
    myConfigurable = configurable;
  }

  protected JComponent createCenterPanel() {
    JComponent component = myConfigurable.createComponent();
    myConfigurable.reset();
    return component;
  }

  protected void doOKAction() {
    try {
      myConfigurable.apply();
    }
    catch (ConfigurationException ignored) {
    }
    close(OK_EXIT_CODE);
  }
}
