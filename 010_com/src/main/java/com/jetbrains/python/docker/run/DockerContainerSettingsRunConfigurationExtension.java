/*
 * Stores every Python run configuration's Docker container settings in the configuration's XML and
 * hands resolved settings to the launched command line. `readExternal` deserializes the element,
 * upgrades the data and keeps it as copyable user data under `DockerContainerSettings.KEY`.
 * `writeExternal` serializes that data back only when it exists. `patchCommandLine` always leaves
 * settings on the command line under the same key. These are the configuration's settings, or
 * defaults when it has none, with any port bindings already on the command line appended.
 */
package com.jetbrains.python.docker.run;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PythonRunConfigurationExtension;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerContainerSettingsRunConfigurationExtension extends PythonRunConfigurationExtension {
  public final static String SERIALIZATION_ID = "DockerContainerSettingsRunConfigurationExtension";

  @NotNull
  @Override
  protected String getSerializationId() {
    return SERIALIZATION_ID;
  }

  @Override
  protected void readExternal(@NotNull AbstractPythonRunConfiguration runConfiguration,
                              @NotNull Element element) throws InvalidDataException {
    // The element is deserialized without a null check, and the result is upgraded for the project
    // before being attached.
    final DockerContainerSettings data = XmlSerializer.deserialize(element, DockerContainerSettings.class);
    DockerContainerSettings.upgradeSettings(runConfiguration.getProject(), data);
    runConfiguration.putCopyableUserData(DockerContainerSettings.KEY, data);
  }

  @Override
  protected void writeExternal(@NotNull AbstractPythonRunConfiguration runConfiguration,
                               @NotNull Element element) throws WriteExternalException {
    final DockerContainerSettings data = runConfiguration.getCopyableUserData(DockerContainerSettings.KEY);
    if (data != null) {
      // Nothing is written when the configuration has no settings, so a later read sees an empty
      // element.
      XmlSerializer.serializeInto(data, element);
    }
  }

  @Nullable
  @Override
  protected String getEditorTitle() {
    return "Docker Interpreter Settings";
  }

  @Override
  public boolean isApplicableFor(@NotNull AbstractPythonRunConfiguration configuration) {
    // Both checks return true for every configuration and runner, so command-line patching runs
    // for all Python configurations.
    return true;
  }

  @Override
  public boolean isEnabledFor(@NotNull AbstractPythonRunConfiguration applicableConfiguration, @Nullable RunnerSettings runnerSettings) {
    return true;
  }

  @Override
  protected void patchCommandLine(@NotNull AbstractPythonRunConfiguration configuration,
                                  @Nullable RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine,
                                  @NotNull String runnerId) throws ExecutionException {
    final DockerContainerSettings runConfigurationSettings = configuration.getCopyableUserData(DockerContainerSettings.KEY);
    final DockerContainerSettings cmdLineSettings = cmdLine.getUserData(DockerContainerSettings.KEY);
    final DockerContainerSettings result;
    if (runConfigurationSettings != null) {
      // A clone is merged into, so port bindings added for this launch do not accumulate in the
      // configuration's saved settings.
      result = runConfigurationSettings.clone();
      if (cmdLineSettings != null) {
        mergePortBindings(result, cmdLineSettings);
      }
    }
    else if (cmdLineSettings != null) {
      // With no saved settings but bindings on the command line, defaults are used as the base for
      // the merge.
      result = DockerContainerSettings.defaultSettings(configuration.getProject());
      mergePortBindings(result, cmdLineSettings);
    }
    else {
      result = DockerContainerSettings.defaultSettings(configuration.getProject());
    }
    // This replaces whatever settings the command line carried, leaving only the merged or default
    // result.
    cmdLine.putUserData(DockerContainerSettings.KEY, result);
  }

  private static void mergePortBindings(@NotNull DockerContainerSettings result, @NotNull DockerContainerSettings cmdLineSettings) {
    // Each binding from the command line is appended as a copy, and duplicates are not removed.
    // For example, result bindings `[A]` and command-line bindings `[B, C]` end as `[A, B', C']`.
    for (DockerPortBindingImpl portBinding : cmdLineSettings.getPortBindings()) {
      // The list is rebuilt from the current bindings on every pass, so each new binding lands
      // after those added in earlier passes.
      final List<DockerPortBindingImpl> newList = new ArrayList<>(result.getPortBindings());
      newList.add(new DockerPortBindingImpl(portBinding));
      result.setPortBindings(newList);
    }
  }
}
