// Stand-in for the host IDE's platform: puts a property (a language level, say) on the project's folders (and files): each gets
// the value it says for itself, else its parent's (extension point filePropertyPusher).
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;

import java.io.IOException;

public interface FilePropertyPusher<T> {
  /** What the pusher may ask to have done again (the pushing). */
  interface Engine {
    void pushAll();
  }

  default void initExtra(Project project, MessageBus bus, Engine languageLevelUpdater) { }

  /** The key the value is kept under on each file. */
  Key<T> getFileDataKey();

  boolean pushDirectoriesOnly();

  T getDefaultValue();

  /** The value the file (or, for null, the project) says for itself; null: its parent's. */
  T getImmediateValue(Project project, VirtualFile file);

  T getImmediateValue(Module module);

  boolean acceptsFile(VirtualFile file);

  boolean acceptsDirectory(VirtualFile file, Project project);

  /** Keeps the value with the file (called when a value is pushed). */
  void persistAttribute(Project project, VirtualFile fileOrDir, T value) throws IOException;

  default void afterRootsChanged(Project project) { }
}
