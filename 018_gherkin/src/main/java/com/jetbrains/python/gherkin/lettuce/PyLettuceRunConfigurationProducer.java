/*
 * Builds Lettuce run configurations from context for files handled by PyLettuceJvmExtensionPoint,
 * using the factory of the registered Lettuce configuration type.
 */
package com.jetbrains.python.gherkin.lettuce;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDRunConfigurationProducer;

import org.jetbrains.annotations.NotNull;

final class PyLettuceRunConfigurationProducer extends PyBDDRunConfigurationProducer<PyLettuceRunConfiguration> {

  PyLettuceRunConfigurationProducer() {
    super(PyLettuceJvmExtensionPoint.class);
  }

  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    // PyLettuceRunConfigurationType declares exactly one factory, so index 0 is that factory.
    return ConfigurationTypeUtil.findConfigurationType(PyLettuceRunConfigurationType.class).getConfigurationFactories()[0];
  }


}
