// Stand-in for the host IDE's platform: a kind of run configuration (extension point configurationType), with its factories.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

import javax.swing.Icon;

public interface ConfigurationType {
  ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = ExtensionPointName.create("com.intellij.configurationType");

  String getDisplayName();

  String getConfigurationTypeDescription();

  Icon getIcon();

  /** The id stored runs name the type by (the type attribute of a stored configuration). */
  String getId();

  ConfigurationFactory[] getConfigurationFactories();

  default String getHelpTopic() { return null; }
}
