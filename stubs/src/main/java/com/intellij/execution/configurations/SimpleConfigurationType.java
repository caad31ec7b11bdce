// Stand-in for the host IDE's platform: a run configuration type that is its own one factory.
package com.intellij.execution.configurations;

import javax.swing.Icon;

public abstract class SimpleConfigurationType extends ConfigurationFactory implements ConfigurationType {
  private final String myId;
  private final String myName;
  private final String myDescription;
  private final Icon myIcon;

  protected SimpleConfigurationType(String id, String name, String description, Icon icon) {
    myId = id;
    myName = name;
    myDescription = description;
    myIcon = icon;
  }

  @Override
  public String getId() { return myId; }

  @Override
  public String getDisplayName() { return myName; }

  @Override
  public String getName() { return myName; }

  @Override
  public String getConfigurationTypeDescription() { return myDescription; }

  @Override
  public Icon getIcon() { return myIcon; }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() { return new ConfigurationFactory[]{this}; }
}
