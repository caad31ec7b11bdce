// Stand-in for the host IDE's platform: the virtual file system manager, with only the members the parts call. Structure changes of
// the files are seen through the host's one modification counter.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;

public abstract class VirtualFileManager {
  /** Changes when files are added, removed, moved or renamed. */
  public static final ModificationTracker VFS_STRUCTURE_MODIFICATIONS = PsiModificationTracker.MODIFICATION_COUNT;
}
