// Stand-in for the host IDE's platform: the file system of entries inside archives.
package com.intellij.openapi.vfs;

public abstract class JarFileSystem extends VirtualFileSystem {
  /** The archive on disk that holds the entry. */
  public abstract VirtualFile getLocalByEntry(VirtualFile entry);
}
