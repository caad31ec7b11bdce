// Stand-in for the host IDE's platform: a file type of files made by the IDE itself, known by the file rather than its name.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FakeFileType implements FileType {
  public abstract boolean isMyFileType(VirtualFile file);

  @Override public String getDefaultExtension() { return ""; }

  @Override public boolean isReadOnly() { return true; }
}
