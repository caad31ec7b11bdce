// Stand-in for the host IDE's platform: a project's settings store (its .idea folder).
package com.intellij.openapi.components.impl.stores;

import com.intellij.openapi.components.StateStorageManager;

import java.nio.file.Path;

public final class IProjectStore {
  private final Path myConfigDir;

  public IProjectStore(Path configDir) { myConfigDir = configDir; }

  public StateStorageManager getStorageManager() { return new StateStorageManager(myConfigDir); }
}
