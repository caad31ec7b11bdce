// Stand-in for the IDE's Python plug-in: tells whether a test run configuration is the one for where the user asks to run
// (extension point Pythonid.pyTestConfigurationSelector), for places the test runner itself does not know.
package com.jetbrains.python.testing;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface PyTestConfigurationSelector {
  ExtensionPointName<PyTestConfigurationSelector> EP = ExtensionPointName.create("Pythonid.pyTestConfigurationSelector");

  boolean isFromContext(PyAbstractTestConfiguration configuration, ConfigurationContext context);
}
