package com.intellij.lang.javascript.buildTools.gulp.rc;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import icons.JavaScriptLanguageIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/** Run configurations of Gulp tasks. */
public class GulpConfigurationType implements ConfigurationType {
  /**
   * The only factory. Its id and the type's id are written into saved run configurations, so
   * changing either makes existing ones unreadable.
   */
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @Override
    public String getId() {
      return "Gulp.js";
    }

    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new GulpRunConfiguration(project, this, "Gulp.js");
    }
  };

  @NotNull
  public static GulpConfigurationType getInstance() {
    // The instance the platform registered, not a new one.
    return ConfigurationTypeUtil.findConfigurationType(GulpConfigurationType.class);
  }

  @Override
  public String getDisplayName() {
    return "Gulp.js";
  }

  @Override
  public String getConfigurationTypeDescription() {
    return "Runs Gulp tasks";
  }

  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.BuildTools.Gulp.Gulp;
  }

  @Override
  public String getId() {
    return "js.build_tools.gulp";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // A new array on each call, so callers cannot change the factories.
    return new ConfigurationFactory[]{myFactory};
  }
}
