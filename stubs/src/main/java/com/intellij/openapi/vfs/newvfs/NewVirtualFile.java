// Stand-in for the host IDE's platform: a file of the persistent file system, whose children are cached and can be refreshed
// from disk. This host's files read the disk directly (none is of this kind).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class NewVirtualFile extends VirtualFile {
  /** The child of that name, after reading the folder from disk again. */
  public abstract VirtualFile refreshAndFindChild(String name);
}
