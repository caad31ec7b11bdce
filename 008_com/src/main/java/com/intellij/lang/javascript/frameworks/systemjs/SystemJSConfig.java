package com.intellij.lang.javascript.frameworks.systemjs;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

/**
 * What a file's System.config({...}) calls configure: the folder module names are resolved against (baseURL, else
 * the config file's folder), the config file's folder, and the "map" and "paths" entries.
 */
public interface SystemJSConfig {
  /**
   * The config file's folder when no baseURL is set.
   */
  VirtualFile getBaseURL();

  /**
   * Always the config file's folder, whatever baseURL says.
   */
  VirtualFile rootDirectory();

  /** The "map" entries (their targets put through "paths"), then the "paths" entries. */
  Collection<SystemJSPathSubstitution> getMappings();
}
