// Stand-in for the host IDE's platform: an extension bean told which plug-in registered it.
package com.intellij.openapi.extensions;

public interface PluginAware {
  void setPluginDescriptor(PluginDescriptor pluginDescriptor);
}
