package com.intellij.lang.javascript.flow.flowconfig;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * A Flow project: the folder holding its .flowconfig, where its server runs.
 */
public class FlowJSConfig {
  /**
   * This is also the server's working directory and the root URI sent with "initialize".
   */
  @NotNull private final VirtualFile myConfigDirectory;

  public FlowJSConfig(@NotNull VirtualFile configDirectory) {
    myConfigDirectory = configDirectory;
  }

  @NotNull
  public VirtualFile getConfigDirectory() {
    return myConfigDirectory;
  }
}
