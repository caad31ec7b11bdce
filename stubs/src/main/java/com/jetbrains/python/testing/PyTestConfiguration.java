// Stand-in for the IDE's Python plug-in: the pytest run configuration: pytest runs the target (through the pytest helper).
package com.jetbrains.python.testing;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.PythonHelper;

public class PyTestConfiguration extends PyAbstractTestConfiguration {
  public PyTestConfiguration(Project project, ConfigurationFactory factory) { super(project, factory); }

  @Override
  protected PythonHelper getRunner() { return PythonHelper.PYTEST; }
}
