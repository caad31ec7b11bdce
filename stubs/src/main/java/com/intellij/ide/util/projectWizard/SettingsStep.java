// Stand-in for the host IDE's platform: the wizard's step a generator adds its settings fields to.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

public interface SettingsStep {
  void addSettingsField(String label, JComponent field);

  /** The fields of the module's name and location, if the step has them. */
  ModuleNameLocationSettings getModuleNameLocationSettings();
}
