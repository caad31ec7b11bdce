// Stand-in for the host IDE's platform: a file system of virtual files.
package com.intellij.openapi.vfs;

public abstract class VirtualFileSystem {
  public abstract String getProtocol();
  public abstract VirtualFile findFileByPath(String path);
  public VirtualFile refreshAndFindFileByPath(String path) { return findFileByPath(path); }
  public void refresh(boolean asynchronous) { }
  public boolean isReadOnly() { return false; }
}
