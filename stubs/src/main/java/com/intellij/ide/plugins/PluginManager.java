// Stand-in for the host IDE's platform: the plug-ins the host loaded (every part whose descriptor was read), by id.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public final class PluginManager {
  private PluginManager() { }

  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    for (PluginDescriptorImpl plugin : PluginManagerCore.getLoadedPlugins()) if (plugin.getPluginId().equals(id)) return plugin;
    return null;
  }

  public static boolean isPluginInstalled(PluginId id) { return getPlugin(id) != null; }
}
