package com.jetbrains.python.remote;

import org.jetbrains.annotations.NotNull;

import java.io.File;

/**
 * Only checks that the project (its base folder) can be synchronized.
 */
public class PySyncCheckOnly implements PySyncCheckStrategy {
  /**
   * The local folder whose synchronization is checked; nothing gets set up.
   */
  private final File myProjectBaseDir;

  public PySyncCheckOnly(@NotNull File projectBaseDir) {
    myProjectBaseDir = projectBaseDir;
  }

  @NotNull
  public File getProjectBaseDir() { return myProjectBaseDir; }
}
