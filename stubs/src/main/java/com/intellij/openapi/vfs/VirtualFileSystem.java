// Stand-in for the host IDE's platform: a file system of virtual files.
package com.intellij.openapi.vfs;

/**
 * getProtocol is fixed to "file" here; the platform's is abstract.
 */
public abstract class VirtualFileSystem {
  public abstract VirtualFile findFileByPath(String path);
  /** The protocol of the file system's URLs (file, jar, temp, ...). */
  public String getProtocol() { return "file"; }

  /** Whether file names that differ only by case name different files. */
  public boolean isCaseSensitive() { return com.intellij.openapi.util.SystemInfo.isFileSystemCaseSensitive; }
}
