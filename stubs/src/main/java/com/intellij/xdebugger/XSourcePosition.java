// Stand-in for the host IDE's debugger: a position in a file (line from 0).
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public interface XSourcePosition {
  int getLine();
  int getOffset();
  VirtualFile getFile();

  /** Goes to the position in an editor. */
  default com.intellij.pom.Navigatable createNavigatable(com.intellij.openapi.project.Project project) {
    return new com.intellij.openapi.fileEditor.OpenFileDescriptor(project, getFile(), getLine(), 0);
  }
}
