// Stand-in for the host IDE's platform: the file of a piece of injected code, seen through its host file.
package com.intellij.injected.editor;

import com.intellij.openapi.vfs.VirtualFile;

public interface VirtualFileWindow {
  /** The host file. */
  VirtualFile getDelegate();
}
