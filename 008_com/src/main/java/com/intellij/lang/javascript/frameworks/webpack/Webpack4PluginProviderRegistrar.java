/*
 * Registers a JSON schema provider for each listed webpack 4 plugin when the component
 * initializes. Built-in plugin names and third-party package ids are kept in two static lists.
 * Each one becomes a Webpack4PluginSchemaProvider flagged as third-party or not. Names that
 * already have such a provider on the extension point are skipped.
 */
package com.intellij.lang.javascript.frameworks.webpack;

import com.intellij.lang.javascript.json.JsonSchemaInJavaScriptProvider;
import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Webpack4PluginProviderRegistrar implements BaseComponent {

  /**
   * Built-in plugin names; a dotted prefix such as optimize. selects a schema subfolder.
   */
  private final static List<String> pluginNames = ContainerUtil.newArrayList();
  /**
   * npm package ids; their providers match the variable bound by a require of the id.
   */
  private final static List<String> thirdPartyPluginIds = ContainerUtil.newArrayList();

  static {
    pluginNames.add("BannerPlugin");
    pluginNames.add("DllPlugin");
    pluginNames.add("DllReferencePlugin");
    pluginNames.add("HashedModuleIdsPlugin");
    pluginNames.add("LoaderOptionsPlugin");
    pluginNames.add("SourceMapDevToolPlugin");
    pluginNames.add("WatchIgnorePlugin");
    pluginNames.add("debug.ProfilingPlugin");
    pluginNames.add("optimize.AggressiveSplittingPlugin");
    pluginNames.add("optimize.LimitChunkCountPlugin");
    pluginNames.add("optimize.MinChunkSizePlugin");

    thirdPartyPluginIds.add("html-webpack-plugin");
    thirdPartyPluginIds.add("zopfli-webpack-plugin");
  }

  @Override
  public void initComponent() {
    registerPluginSchemas();
  }

  private static void registerPluginSchemas() {
    // Cast to the implementation type because registerExtensions is called on it below.
    ExtensionPointImpl<JsonSchemaInJavaScriptProvider> point = (ExtensionPointImpl<JsonSchemaInJavaScriptProvider>)
      JsonSchemaInJavaScriptProvider.EP_NAME.getPoint(null);

    // Names already served by a provider, so a repeated call does not register any of them twice.
    Set<String> existingPlugins = new THashSet<>();

    for (JsonSchemaInJavaScriptProvider e : point.getExtensionList()) {
      if (e instanceof Webpack4PluginSchemaProvider) {
        existingPlugins.add(((Webpack4PluginSchemaProvider)e).getPluginName());
      }
    }

    List<Webpack4PluginSchemaProvider> providers = new ArrayList<>();

    for (String name : pluginNames) {
      if (existingPlugins.contains(name)) continue;
      providers.add(new Webpack4PluginSchemaProvider(name, false));
    }

    for (String name : thirdPartyPluginIds) {
      if (existingPlugins.contains(name)) continue;
      providers.add(new Webpack4PluginSchemaProvider(name, true));
    }
    point.registerExtensions(providers);

  }
}
