/*
 * Hooks Grunt run configurations into the platform's context-based producer mechanism but never
 * creates or matches one from an editor context, since both context hooks return false.
 * Configurations are filled instead through the static setupConfigurationFromSettings, which
 * applies given run settings and names the configuration after its tasks.
 */
package com.intellij.lang.javascript.buildTools.grunt.rc;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GruntRunConfigurationProducer extends LazyRunConfigurationProducer<GruntRunConfiguration> {

  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    // Takes the first factory registered for the Grunt configuration type.
    return ConfigurationTypeUtil.findConfigurationType(GruntConfigurationType.class).getConfigurationFactories()[0];
  }

  @Override
  protected boolean setupConfigurationFromContext(GruntRunConfiguration configuration,
                                                  ConfigurationContext context,
                                                  Ref<PsiElement> sourceElement) {
    return false;
  }

  public static void setupConfigurationFromSettings(@NotNull GruntRunConfiguration configuration,
                                                    @NotNull GruntRunSettings runSettings) {
    configuration.setRunSettings(runSettings);
    configuration.setName(buildName(runSettings.getTasks()));
  }

  @Override
  public boolean isConfigurationFromContext(GruntRunConfiguration configuration, ConfigurationContext context) {
    return false;
  }

  /**
   * An empty task list gives the name "default"; [build, test] gives "build, test".
   */
  private static String buildName(@NotNull List<String> tasks) {
    if (tasks.isEmpty()) {
      return "default";
    }
    return StringUtil.join(tasks, ", ");
  }
}
