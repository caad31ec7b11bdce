// Stand-in for the host IDE's platform: makes a run configuration from where the user asks to run (extension point
// runConfigurationProducer).
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  public static final ExtensionPointName<RunConfigurationProducer<?>> EP_NAME = ExtensionPointName.create("com.intellij.runConfigurationProducer");

  public abstract ConfigurationFactory getConfigurationFactory();

  /** Sets the configuration up for the context; false when this producer has nothing to run there. */
  protected abstract boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);

  /** Whether the configuration is the one this producer would make for the context. */
  public abstract boolean isConfigurationFromContext(T configuration, ConfigurationContext context);

  /** A new configuration (a copy of the factory's template) set up for the context, or null. */
  @SuppressWarnings("unchecked")
  public T createConfigurationFromContext(ConfigurationContext context) {
    ConfigurationFactory factory = getConfigurationFactory();
    T configuration = (T)factory.createConfiguration("", factory.createTemplateConfiguration(context.getProject()));
    return setupConfigurationFromContext(configuration, context, Ref.create(context.getPsiLocation())) ? configuration : null;
  }

  /** Called before the configuration made for the context runs for the first time; starting it is up to the producer. */
  public void onFirstRun(ConfigurationFromContext configuration, ConfigurationContext context, Runnable startRunnable) {
    startRunnable.run();
  }
}
