// Stand-in for the host IDE's platform: a change of a file, as VFS_CHANGES tells it.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

public abstract class VFileEvent {
  private final Object myRequestor;
  private final boolean myIsFromRefresh;

  protected VFileEvent(Object requestor, boolean isFromRefresh) {
    myRequestor = requestor;
    myIsFromRefresh = isFromRefresh;
  }

  /** The file changed (for a creation: the new file; for a deletion: the file gone). */
  public abstract VirtualFile getFile();

  public Object getRequestor() { return myRequestor; }

  public boolean isFromRefresh() { return myIsFromRefresh; }

  public String getPath() { return getFile() == null ? null : getFile().getPath(); }

  public VirtualFileSystem getFileSystem() { return getFile() == null ? null : getFile().getFileSystem(); }

  @Override
  public String toString() { return getClass().getSimpleName() + "[" + getPath() + "]"; }
}
