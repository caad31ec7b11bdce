// Stand-in for the host IDE's platform: a file moved to another folder.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileMoveEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myOldParent;
  private final VirtualFile myNewParent;

  public VFileMoveEvent(Object requestor, VirtualFile file, VirtualFile oldParent, VirtualFile newParent) {
    super(requestor, false);
    myFile = file;
    myOldParent = oldParent;
    myNewParent = newParent;
  }

  @Override
  public VirtualFile getFile() { return myFile; }

  public VirtualFile getOldParent() { return myOldParent; }

  public VirtualFile getNewParent() { return myNewParent; }
}
