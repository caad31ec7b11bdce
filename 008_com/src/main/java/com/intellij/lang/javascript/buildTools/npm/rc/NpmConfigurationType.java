package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import icons.JavaScriptLanguageIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/** Run configurations of npm (or yarn) commands of a package.json. */
public class NpmConfigurationType implements ConfigurationType {
  /**
   * The only factory: getConfigurationFactories and getFactory hand out this same instance.
   */
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @Override
    public String getId() {
      return "npm";
    }

    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new NpmRunConfiguration(project, this, "npm");
    }
  };

  @NotNull
  public static NpmConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(NpmConfigurationType.class);
  }

  @Override
  public String getDisplayName() {
    return "npm";
  }

  @Override
  public String getConfigurationTypeDescription() {
    return "Runs npm or yarn commands and scripts of package.json";
  }

  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.BuildTools.Npm.Npm_16;
  }

  @Override
  public String getId() {
    // Saved run configurations refer to their type by this id, so it has to stay fixed even if the
    // display name changes.
    return "js.build_tools.npm";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }

  @NotNull
  public ConfigurationFactory getFactory() {
    return myFactory;
  }
}
