/*
 * Produces behave run configurations for contexts handled by PyBehaveJvmExtensionPoint. The
 * factory comes from the registered PyBehaveRunConfigurationType.
 */
package com.jetbrains.python.gherkin.behave;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDRunConfigurationProducer;

import org.jetbrains.annotations.NotNull;

final class PyBehaveRunConfigurationProducer extends PyBDDRunConfigurationProducer<PyBehaveRunConfiguration> {

  PyBehaveRunConfigurationProducer() {
    super(PyBehaveJvmExtensionPoint.class);
  }

  @NotNull
  public ConfigurationFactory getConfigurationFactory() {
    final ConfigurationFactory[] configurationFactories =
      ConfigurationTypeUtil.findConfigurationType(PyBehaveRunConfigurationType.class).getConfigurationFactories();
    // Index 0 is safe because that type always returns a one-element array.
    return configurationFactories[0];
  }
}
