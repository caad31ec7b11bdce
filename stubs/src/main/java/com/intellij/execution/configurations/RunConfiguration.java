// Stand-in for the host IDE's platform: a run configuration: a named, stored run profile of a project.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

public interface RunConfiguration extends RunProfile, Cloneable {
  ConfigurationFactory getFactory();

  default ConfigurationType getType() { return getFactory().getType(); }

  Project getProject();

  void setName(String name);

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  /** Reads the settings from the stored configuration element. */
  void readExternal(Element element) throws InvalidDataException;

  /** Writes the settings into the configuration element. */
  void writeExternal(Element element) throws WriteExternalException;

  RunConfiguration clone();

  /** Checks the settings: an error stops the run, a warning (with its quick fix) is shown. */
  default void checkConfiguration() throws RuntimeConfigurationException { }
}
