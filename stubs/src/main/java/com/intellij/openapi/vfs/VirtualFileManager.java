// Stand-in for the host IDE's platform: the virtual file system manager, with only the members the parts call. Structure changes of
// the files are seen through the host's one modification counter.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;

public abstract class VirtualFileManager {
  /** Changes when files are added, removed, moved or renamed. */
  public static final ModificationTracker VFS_STRUCTURE_MODIFICATIONS = PsiModificationTracker.MODIFICATION_COUNT;

  /** The changes of the files, told after each (the local file system's listener publishes them). */
  public static final com.intellij.util.messages.Topic<com.intellij.openapi.vfs.newvfs.BulkFileListener> VFS_CHANGES =
    new com.intellij.util.messages.Topic<>("VFS changes", com.intellij.openapi.vfs.newvfs.BulkFileListener.class);

  private static final VirtualFileManager ourInstance = new VirtualFileManager() { };

  public static VirtualFileManager getInstance() { return ourInstance; }

  /** The file of a URL (file://PATH is a local file), or null. */
  public VirtualFile findFileByUrl(String url) {
    if (url == null) return null;
    return url.startsWith("file://") ? LocalFileSystem.getInstance().findFileByPath(extractPath(url)) : null;
  }

  public VirtualFile refreshAndFindFileByUrl(String url) { return findFileByUrl(url); }

  public long getStructureModificationCount() { return VFS_STRUCTURE_MODIFICATIONS.getModificationCount(); }

  /** The path of a URL (what follows PROTOCOL://), the URL itself when it has no protocol. */
  public static String extractPath(String url) {
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }

  public static String constructUrl(String protocol, String path) { return protocol + "://" + path; }
}
