// Stand-in for the host IDE's platform: base of extension beans: creates classes through the registering plug-in's class loader.
package com.intellij.openapi.extensions;

import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;

public abstract class AbstractExtensionPointBean implements PluginAware {
  protected PluginDescriptor myPluginDescriptor;

  @Override
  public final void setPluginDescriptor(PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  public PluginDescriptor getPluginDescriptor() { return myPluginDescriptor; }

  public <T> Class<T> findClass(String className) throws ClassNotFoundException { return ExtensionsAreaImpl.findClass(className, myPluginDescriptor); }

  public <T> T instantiateClass(String className) { return ExtensionsAreaImpl.instantiate(className, myPluginDescriptor); }
}
