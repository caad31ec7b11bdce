/*
 * Registers behave as a run configuration type. The display name and description come from the
 * message bundle, while the icon, id and help topic are fixed values.
 */
package com.jetbrains.python.gherkin.behave;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.jetbrains.python.gherkin.PyBDDBundle;

import icons.PythonGherkinIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PyBehaveRunConfigurationType implements ConfigurationType {

  /**
   * The id identifies this type among run configuration types, so changing it would stop saved
   * behave configurations from matching it.
   */
  private static final String ID = "PyBehaveRunConfigurationType";

  @NotNull
  @Override
  public String getDisplayName() {
    return PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.behave.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    return PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.behave.description");
  }

  @Override
  public Icon getIcon() {
    return PythonGherkinIcons.Behave;
  }

  @NotNull
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // Each call builds a new array with one fresh factory bound to this type instance.
    return new ConfigurationFactory[]{new PyBehaveConfigurationFactory(this)};
  }


  @Override
  public String getHelpTopic() {

    return "reference.dialogs.rundebug.PyBehaveRunConfigurationType";
  }

}
