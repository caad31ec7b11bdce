// Stand-in for the host IDE's platform: a virtual file with a number that identifies it in the file system.
package com.intellij.openapi.vfs;

public interface VirtualFileWithId {
  int getId();
}
