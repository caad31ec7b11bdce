// Stand-in for the IDE's Python plug-in: the type of the Python script run configurations (id PythonConfigurationType, factory
// "Python").
package com.jetbrains.python.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public class PythonConfigurationType implements ConfigurationType {
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @Override public String getName() { return "Python"; }
    @Override public RunConfiguration createTemplateConfiguration(Project project) { return new PythonRunConfiguration(project, this); }
  };

  @Override public String getDisplayName() { return "Python"; }
  @Override public String getConfigurationTypeDescription() { return "Python script"; }
  /**
   * No icon here; the plug-in shows the Python icon.
   */
  @Override public Icon getIcon() { return null; }
  @Override public String getId() { return "PythonConfigurationType"; }
  @Override public ConfigurationFactory[] getConfigurationFactories() { return new ConfigurationFactory[]{myFactory}; }
}
