// Stand-in for the host IDE's platform: a file in memory that stands for another file (its origin).
package com.intellij.notebook.editor;

import com.intellij.openapi.vfs.VirtualFile;

public interface BackedVirtualFile {
  VirtualFile getOriginFile();
}
