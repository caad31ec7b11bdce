// Stand-in for the IDE's Python plug-in: what a plug-in adds to Python run configurations (registered as
// Pythonid.runConfigurationExtension): settings kept with the configuration (its element <EXTENSION ID="serialization id">), an
// editor's title, and the change of a run's command line.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class PythonRunConfigurationExtension {
  public static final ExtensionPointName<PythonRunConfigurationExtension> EP_NAME = ExtensionPointName.create("Pythonid.runConfigurationExtension");
  private static final String EXTENSION = "EXTENSION";
  private static final String ID = "ID";

  protected abstract String getSerializationId();

  protected abstract void readExternal(AbstractPythonRunConfiguration runConfiguration, Element element) throws InvalidDataException;

  protected abstract void writeExternal(AbstractPythonRunConfiguration runConfiguration, Element element) throws WriteExternalException;

  /** The title of the extension's tab in the configuration's editor (null: no tab). */
  protected String getEditorTitle() { return null; }

  public abstract boolean isApplicableFor(AbstractPythonRunConfiguration configuration);

  public abstract boolean isEnabledFor(AbstractPythonRunConfiguration applicableConfiguration, RunnerSettings runnerSettings);

  protected abstract void patchCommandLine(AbstractPythonRunConfiguration configuration, RunnerSettings runnerSettings,
                                           GeneralCommandLine cmdLine, String runnerId) throws ExecutionException;

  /** Each applicable extension reads its element of the configuration's element. */
  static void readAll(AbstractPythonRunConfiguration configuration, Element element) throws InvalidDataException {
    for (PythonRunConfigurationExtension extension : EP_NAME.getExtensionList()) {
      if (!extension.isApplicableFor(configuration)) continue;
      for (Object child : element.getChildren(EXTENSION)) {
        if (extension.getSerializationId().equals(((Element)child).getAttributeValue(ID))) extension.readExternal(configuration, (Element)child);
      }
    }
  }

  /** Each applicable extension writes its element (left out when it writes nothing). */
  static void writeAll(AbstractPythonRunConfiguration configuration, Element element) throws WriteExternalException {
    for (PythonRunConfigurationExtension extension : EP_NAME.getExtensionList()) {
      if (!extension.isApplicableFor(configuration)) continue;
      Element child = new Element(EXTENSION).setAttribute(ID, extension.getSerializationId());
      extension.writeExternal(configuration, child);
      if (!child.getChildren().isEmpty() || child.getAttributes().size() > 1) element.addContent(child);
    }
  }

  /** Each applicable and enabled extension changes the run's command line. */
  static void patchAll(AbstractPythonRunConfiguration configuration, GeneralCommandLine commandLine, String runnerId) throws ExecutionException {
    for (PythonRunConfigurationExtension extension : EP_NAME.getExtensionList()) {
      // Runner settings are always null here, while the plug-in passes the run's own.
      if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, null)) {
        extension.patchCommandLine(configuration, null, commandLine, runnerId);
      }
    }
  }
}
