// Stand-in for the IDE's Python plug-in: the type of the Python test run configurations (id PythonTestConfigurationType), with the
// pytest factory (factoryName "pytest").
package com.jetbrains.python.testing;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public class PythonTestConfigurationType implements ConfigurationType {
  private final ConfigurationFactory myPyTestFactory = new ConfigurationFactory(this) {
    @Override public String getName() { return "pytest"; }
    @Override public RunConfiguration createTemplateConfiguration(Project project) { return new PyTestConfiguration(project, this); }
  };

  public static PythonTestConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(PythonTestConfigurationType.class);
  }

  public ConfigurationFactory getPyTestFactory() { return myPyTestFactory; }

  @Override public String getDisplayName() { return "Python tests"; }
  @Override public String getConfigurationTypeDescription() { return "Python tests run by a test runner"; }
  @Override public Icon getIcon() { return null; }
  @Override public String getId() { return "PythonTestConfigurationType"; }
  /**
   * This stub offers only the pytest factory; the plug-in's type also has factories for other
   * runners, such as unittest.
   */
  @Override public ConfigurationFactory[] getConfigurationFactories() { return new ConfigurationFactory[]{myPyTestFactory}; }
}
