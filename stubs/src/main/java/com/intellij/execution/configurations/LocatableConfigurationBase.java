// Stand-in for the host IDE's platform: a run configuration made from a context (named later).
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class LocatableConfigurationBase<T> extends RunConfigurationBase<T> {
  protected LocatableConfigurationBase(Project project, ConfigurationFactory factory) { super(project, factory, null); }
}
