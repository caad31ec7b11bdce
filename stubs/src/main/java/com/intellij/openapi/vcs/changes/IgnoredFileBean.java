// Stand-in for the host IDE's platform: one entry of version control's ignore list (a file, or a folder with what it holds).
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.util.io.FileUtil;

public class IgnoredFileBean implements IgnoredFileDescriptor {
  private final String myPath;
  private final boolean myUnderDirectory;

  IgnoredFileBean(String path, boolean underDirectory) {
    myPath = path;
    myUnderDirectory = underDirectory;
  }

  @Override
  public String getPath() { return myPath; }

  @Override
  public boolean matchesFile(String path) {
    return myUnderDirectory ? FileUtil.isAncestor(myPath, path, false) : FileUtil.filesEqual(new java.io.File(myPath), new java.io.File(path));
  }

  @Override
  public String toString() { return myUnderDirectory ? myPath + "/" : myPath; }
}
