// Stand-in for the host IDE's platform: settings that cannot be applied, with the message the page shows.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  public ConfigurationException(String message) { super(message); }
}
