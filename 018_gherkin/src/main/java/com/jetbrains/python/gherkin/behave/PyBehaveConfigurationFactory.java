package com.jetbrains.python.gherkin.behave;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the template behave run configuration. The type passes itself in as the owner.
 */
class PyBehaveConfigurationFactory extends ConfigurationFactory {
  /**
   * The type passes itself in, so every configuration this factory makes reports that type.
   */
  PyBehaveConfigurationFactory(@NotNull final ConfigurationType type) {
    super(type);
  }

  @NotNull
  @Override
  public RunConfiguration createTemplateConfiguration(@NotNull final Project project) {
    // Each call builds a new configuration bound to this factory, so getFactory() on it leads back
    // here.
    return new PyBehaveRunConfiguration(project, this);
  }
}
