// Stand-in for the IDE's Python plug-in: an editor a plug-in adds to the editor of Python run configurations it accepts (registered
// as Pythonid.runConfigurationEditorExtension).
package com.jetbrains.python.run;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.SettingsEditor;

@SuppressWarnings("rawtypes")
public interface PyRunConfigurationEditorExtension {
  ExtensionPointName<PyRunConfigurationEditorExtension> EP_NAME = ExtensionPointName.create("Pythonid.runConfigurationEditorExtension");

  boolean accepts(AbstractPythonRunConfiguration configuration);

  SettingsEditor<AbstractPythonRunConfiguration> createEditor(AbstractPythonRunConfiguration configuration);
}
