package com.intellij.lang.javascript.buildTools.grunt.rc;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import icons.JavaScriptLanguageIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/** Run configurations of Grunt tasks. */
public class GruntConfigurationType implements ConfigurationType {
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @Override
    public String getId() {
      // This id and the type's id identify saved configurations, so changing either leaves
      // existing ones without a type or factory.
      return "Grunt.js";
    }

    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new GruntRunConfiguration(project, this, "Grunt.js");
    }
  };

  @NotNull
  public static GruntConfigurationType getInstance() {
    // Returns the one instance registered with the platform, not a new one.
    return ConfigurationTypeUtil.findConfigurationType(GruntConfigurationType.class);
  }

  @Override
  public String getDisplayName() {
    return "Grunt.js";
  }

  @Override
  public String getConfigurationTypeDescription() {
    return "Runs Grunt tasks";
  }

  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.BuildTools.Grunt.Grunt;
  }

  @Override
  public String getId() {
    return "js.build_tools.grunt";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // A new array on each call, but it always holds the same single factory, so index 0 is always
    // this factory.
    return new ConfigurationFactory[]{myFactory};
  }
}
