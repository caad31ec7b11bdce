// Stand-in for the host IDE's platform: a file chosen in a dialog (it may not exist yet).
package com.intellij.openapi.vfs;

import java.io.File;

public class VirtualFileWrapper {
  private final File myFile;

  public VirtualFileWrapper(File file) {
    myFile = file;
  }

  public File getFile() {
    return myFile;
  }

  public VirtualFile getVirtualFile() {
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(myFile);
  }
}
