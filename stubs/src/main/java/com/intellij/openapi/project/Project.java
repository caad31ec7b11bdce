// Stand-in for the host IDE's platform: a project: a base folder with its files, services and components.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager {
  Project[] EMPTY_ARRAY = new Project[0];
  String DIRECTORY_STORE_FOLDER = ".idea";

  String getName();
  String getBasePath();
  VirtualFile getBaseDir();
  default String getLocationHash() { return getName() + Integer.toHexString(String.valueOf(getBasePath()).hashCode()); }
  default String getProjectFilePath() { return getBasePath(); }
  default VirtualFile getProjectFile() { return null; }
  default boolean isOpen() { return !isDisposed(); }
  default boolean isInitialized() { return true; }
  default boolean isDefault() { return false; }
  default void save() { }
}
