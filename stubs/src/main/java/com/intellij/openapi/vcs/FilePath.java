// Stand-in for the host IDE's platform: the path of a file under version control (which may no longer exist).
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public class FilePath {
  private final String myPath;

  public FilePath(String path) { myPath = path; }

  public String getPath() { return myPath; }

  /** The file, where it exists. */
  public VirtualFile getVirtualFile() { return LocalFileSystem.getInstance().findFileByPath(myPath); }

  @Override
  public String toString() { return myPath; }
}
