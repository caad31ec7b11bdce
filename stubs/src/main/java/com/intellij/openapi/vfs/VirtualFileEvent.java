// Stand-in for the host IDE's platform: a change of a file: the file, its parent, who asked (a document's saving, or nobody for a
// change found by a refresh).
package com.intellij.openapi.vfs;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
  private final VirtualFile myFile;
  private final VirtualFile myParent;
  private final String myFileName;
  private final Object myRequestor;
  private final boolean myIsFromRefresh;

  public VirtualFileEvent(Object requestor, VirtualFile file, VirtualFile parent, boolean isFromRefresh) {
    super(file);
    myRequestor = requestor;
    myFile = file;
    myFileName = file.getName();
    myParent = parent;
    myIsFromRefresh = isFromRefresh;
  }

  public VirtualFile getFile() { return myFile; }
  public VirtualFile getParent() { return myParent; }
  public String getFileName() { return myFileName; }
  public Object getRequestor() { return myRequestor; }
  public boolean isFromRefresh() { return myIsFromRefresh; }
  /** True when a document's saving wrote the file. */
  public boolean isFromSave() { return myRequestor instanceof SavingRequestor; }
}
