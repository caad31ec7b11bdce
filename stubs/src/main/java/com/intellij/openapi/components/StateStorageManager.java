// Stand-in for the host IDE's platform: the storages of a project's settings store (files in its .idea folder).
package com.intellij.openapi.components;

import java.nio.file.Path;

public final class StateStorageManager {
  private final Path myConfigDir;

  public StateStorageManager(Path configDir) { myConfigDir = configDir; }

  /** The path of a storage's file spec (relative to the project's .idea folder), with the folder's macro expanded. */
  public String expandMacros(String fileSpec) {
    String spec = fileSpec.startsWith("$PROJECT_CONFIG_DIR$/") ? fileSpec.substring("$PROJECT_CONFIG_DIR$/".length()) : fileSpec;
    return myConfigDir.resolve(spec).toString().replace('\\', '/');
  }
}
