// Stand-in for the host IDE's platform: finds the registered run configuration types.
package com.intellij.execution.configurations;

public final class ConfigurationTypeUtil {
  private ConfigurationTypeUtil() { }

  /** The registered type of the class. */
  public static <T extends ConfigurationType> T findConfigurationType(Class<T> configurationTypeClass) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (configurationTypeClass.isInstance(type)) return configurationTypeClass.cast(type);
    }
    throw new IllegalStateException(configurationTypeClass.getName() + " is not registered (configurationType)");
  }

  /** The registered type of the id, or null. */
  public static ConfigurationType findConfigurationType(String id) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) if (type.getId().equals(id)) return type;
    return null;
  }
}
