// Stand-in for the host IDE's platform: the registry of advanced settings. The keys and their defaults are read from the
// registry.properties files on the class path (the host's own in stubs/src/main/resources/misc); a value may be set while running.
package com.intellij.openapi.util.registry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class Registry {
  private static final Map<String, RegistryValue> ourValues = new ConcurrentHashMap<>();
  private static volatile Properties ourDefaults;

  private Registry() { }

  public static RegistryValue get(String key) { return ourValues.computeIfAbsent(key, k -> new RegistryValue(k, defaults().getProperty(k))); }

  public static int intValue(String key) { return get(key).asInteger(); }

  /** The key's value as a number, or the default when the key has none. */
  public static int intValue(String key, int defaultValue) {
    String value = defaults().getProperty(key);
    return value == null && !ourValues.containsKey(key) ? defaultValue : intValue(key);
  }

  public static boolean is(String key) { return get(key).asBoolean(); }

  /** The key's value, or the default when the key has none. */
  public static boolean is(String key, boolean defaultValue) {
    String value = defaults().getProperty(key);
    return value == null && !ourValues.containsKey(key) ? defaultValue : get(key).asBoolean();
  }

  private static Properties defaults() {
    Properties defaults = ourDefaults;
    if (defaults == null) {
      defaults = new Properties();
      try {
        Enumeration<URL> urls = Registry.class.getClassLoader().getResources("misc/registry.properties");
        while (urls.hasMoreElements()) {
          try (InputStream in = urls.nextElement().openStream()) {
            defaults.load(in);
          }
        }
      }
      catch (IOException e) {
        throw new IllegalStateException("Cannot read the registry", e);
      }
      ourDefaults = defaults;
    }
    return defaults;
  }
}
