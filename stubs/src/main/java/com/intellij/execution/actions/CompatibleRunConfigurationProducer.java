// Stand-in for the host IDE's platform: a producer whose configurations are of its factory's type (checked before the context is).
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

public abstract class CompatibleRunConfigurationProducer<T extends RunConfiguration> extends RunConfigurationProducer<T> {
  protected CompatibleRunConfigurationProducer() { }

  /**
   * Type ignored here; the platform uses its first factory.
   */
  protected CompatibleRunConfigurationProducer(ConfigurationType configurationType) { }

  protected abstract boolean setupConfigurationFromCompatibleContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);

  protected abstract boolean isConfigurationFromCompatibleContext(T configuration, ConfigurationContext context);

  @Override
  protected final boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement) {
    return setupConfigurationFromCompatibleContext(configuration, context, sourceElement);
  }

  @Override
  public final boolean isConfigurationFromContext(T configuration, ConfigurationContext context) {
    return configuration.getType() == getConfigurationFactory().getType() && isConfigurationFromCompatibleContext(configuration, context);
  }
}
