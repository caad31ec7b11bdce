// Stand-in for the host IDE's platform: a file moved from one folder to another.
package com.intellij.openapi.vfs;

public class VirtualFileMoveEvent extends VirtualFileEvent {
  private final VirtualFile myOldParent;
  private final VirtualFile myNewParent;

  public VirtualFileMoveEvent(Object requestor, VirtualFile file, VirtualFile oldParent, VirtualFile newParent) {
    super(requestor, file, oldParent, false);
    myOldParent = oldParent;
    myNewParent = newParent;
  }

  public VirtualFile getOldParent() { return myOldParent; }
  public VirtualFile getNewParent() { return myNewParent; }
}
