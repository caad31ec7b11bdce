/*
 * Creates Lettuce run configurations for whichever configuration type owns this factory. Each
 * template it returns is a PyLettuceRunConfiguration bound back to this factory.
 */
package com.jetbrains.python.gherkin.lettuce;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

class PyLettuceConfigurationFactory extends ConfigurationFactory {


  PyLettuceConfigurationFactory(@NotNull final ConfigurationType type) {
    super(type);
  }


  @NotNull
  @Override
  public RunConfiguration createTemplateConfiguration(@NotNull final Project project) {
    return new PyLettuceRunConfiguration(project, this);
  }
}
