// Stand-in for the host IDE's platform: the base of the actions marking folders as roots: finds a file's content entry.
package com.intellij.ide.projectView.actions;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class MarkRootActionBase {
  /** The content entry holding the file, or null. */
  public static ContentEntry findContentEntry(ModifiableRootModel model, VirtualFile file) {
    for (ContentEntry entry : model.getContentEntries()) {
      if (entry.getFile() != null && VfsUtilCore.isAncestor(entry.getFile(), file, false)) return entry;
    }
    return null;
  }
}
