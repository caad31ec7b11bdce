/*
 * Registers Lettuce as a run configuration type with a localized name, description and icon. ID is
 * both the type identifier and the help topic suffix, giving
 * "reference.dialogs.rundebug.PyLettuceRunConfigurationType".
 */
package com.jetbrains.python.gherkin.lettuce;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.jetbrains.python.gherkin.PyBDDBundle;

import icons.PythonGherkinIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Lettuce configuration type
 */
public final class PyLettuceRunConfigurationType implements ConfigurationType {

  private static final String ID = "PyLettuceRunConfigurationType";

  @NotNull
  @Override
  public String getDisplayName() {
    return PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.lettuce.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    return PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.lettuce.description");
  }

  @Override
  public Icon getIcon() {
    return PythonGherkinIcons.Lettuce;
  }

  @NotNull
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // Each call builds a new one-element array whose factory points back to this type.
    return new ConfigurationFactory[]{new PyLettuceConfigurationFactory(this)};
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug." + ID;
  }
}
