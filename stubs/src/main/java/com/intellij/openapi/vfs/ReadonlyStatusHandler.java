// Stand-in for the host IDE's platform: making read-only files writable before a change (no version control locks files here: the
// files are as the file system has them).
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;

public abstract class ReadonlyStatusHandler {
  /** Whether the files can be written now. */
  public static boolean ensureFilesWritable(Project project, VirtualFile... files) {
    // Only checks; nothing is made writable, unlike the platform.
    for (VirtualFile file : files) if (!file.isWritable()) return false;
    return true;
  }
}
