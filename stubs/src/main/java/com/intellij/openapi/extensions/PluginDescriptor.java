// Stand-in for the host IDE's platform: a plug-in's descriptor (read from its META-INF/plugin.xml).
package com.intellij.openapi.extensions;

public interface PluginDescriptor {
  PluginId getPluginId();
  ClassLoader getPluginClassLoader();
  String getName();
  default String getVersion() { return "1.0"; }
  default String getVendor() { return null; }
  default String getDescription() { return null; }
  default boolean isEnabled() { return true; }
}
