package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets the synchronization of the module up where it can: with the remote path the user chose, or one the synchronizer offers.
 */
public class PySyncCheckCreateIfPossible implements PySyncCheckStrategy {
  private final Module myModule;
  private final String myRemotePath;

  public PySyncCheckCreateIfPossible(@NotNull Module module, @Nullable String remotePath) {
    myModule = module;
    // Null when the user chose no remote path; the synchronizer then offers one.
    myRemotePath = remotePath;
  }

  @NotNull
  public Module getModule() { return myModule; }

  @Nullable
  public String getRemotePath() { return myRemotePath; }
}
