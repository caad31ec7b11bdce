// Stand-in for the host IDE's platform: the wizard's fields of a new module's name and location.
package com.intellij.ide.util.projectWizard;

public interface ModuleNameLocationSettings {
  String getModuleName();

  void setModuleName(String moduleName);
}
