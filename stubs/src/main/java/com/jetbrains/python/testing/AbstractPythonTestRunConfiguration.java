// Stand-in for the IDE's Python plug-in: base of the run configurations of Python test runners.
package com.jetbrains.python.testing;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

public abstract class AbstractPythonTestRunConfiguration<T extends AbstractPythonRunConfiguration<?>> extends AbstractPythonRunConfiguration<T> {
  protected AbstractPythonTestRunConfiguration(Project project, ConfigurationFactory factory) { super(project, factory); }
}
