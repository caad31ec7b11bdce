// Stand-in for the host IDE's platform: told of each change of the files of a file system.
package com.intellij.openapi.vfs;

public interface VirtualFileListener {
  default void propertyChanged(VirtualFilePropertyEvent event) { }
  default void contentsChanged(VirtualFileEvent event) { }
  default void fileCreated(VirtualFileEvent event) { }
  default void fileDeleted(VirtualFileEvent event) { }
  default void fileMoved(VirtualFileMoveEvent event) { }
  default void beforePropertyChange(VirtualFilePropertyEvent event) { }
  default void beforeFileDeletion(VirtualFileEvent event) { }
  default void beforeFileMovement(VirtualFileMoveEvent event) { }
}
