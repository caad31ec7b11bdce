// Stand-in for the host IDE's platform: a plug-in's descriptor as the plug-in manager shows it.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;

public interface IdeaPluginDescriptor extends PluginDescriptor {
  boolean isEnabled();
}
