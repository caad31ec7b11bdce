// Stand-in for the host IDE's debugger: a position in a file (line from 0).
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public interface XSourcePosition {
  int getLine();
  int getOffset();
  VirtualFile getFile();
}
