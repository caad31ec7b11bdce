// Stand-in for the host IDE's platform: a project: a base folder with its files, services and components.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager {
  String getName();
  String getBasePath();
  /** A short text telling projects of the same name apart (their locations). */
  default String getLocationHash() { return getName() + Integer.toHexString(String.valueOf(getBasePath()).hashCode()); }
  VirtualFile getBaseDir();
  /** True from opening until closing. */
  default boolean isOpen() { return !isDisposed(); }
  /** True once the project's startup is done (at once here). */
  default boolean isInitialized() { return isOpen(); }
  /** True for the template project whose settings new projects take (the start opens real ones only). */
  default boolean isDefault() { return false; }
  /** Saves the project's settings (the settings store writes them when the program ends). */
  default void save() { }
}
