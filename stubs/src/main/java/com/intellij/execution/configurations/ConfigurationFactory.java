// Stand-in for the host IDE's platform: makes the run configurations of a type; stored runs name it by its id (factoryName).
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) { myType = type; }

  /** A factory that is its own type (a simple configuration type). */
  protected ConfigurationFactory() { myType = (ConfigurationType)this; }

  public ConfigurationType getType() { return myType; }

  /** The id stored configurations name the factory by; the factory's name unless it says otherwise. */
  public String getId() { return getName(); }

  /** The factory's name: its type's display name unless it says otherwise. */
  public String getName() { return myType.getDisplayName(); }

  /** The configuration new ones of the project are copied from. */
  public abstract RunConfiguration createTemplateConfiguration(Project project);

  /** A new configuration of the name, a copy of the template. */
  public RunConfiguration createConfiguration(String name, RunConfiguration template) {
    RunConfiguration configuration = template.clone();
    configuration.setName(name);
    return configuration;
  }
}
