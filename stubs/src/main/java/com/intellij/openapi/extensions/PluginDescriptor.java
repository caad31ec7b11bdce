// Stand-in for the host IDE's platform: a plug-in's descriptor (read from its META-INF/plugin.xml).
package com.intellij.openapi.extensions;

public interface PluginDescriptor {
  PluginId getPluginId();
  ClassLoader getPluginClassLoader();
  String getName();
}
