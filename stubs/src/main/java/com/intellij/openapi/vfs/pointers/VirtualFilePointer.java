// Stand-in for the host IDE's platform: a pointer to a file by its URL (the file may come and go).
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.vfs.VirtualFile;

public interface VirtualFilePointer {
  VirtualFilePointer[] EMPTY_ARRAY = new VirtualFilePointer[0];

  String getUrl();

  VirtualFile getFile();
}
