// Stand-in for the host IDE's platform: a file or folder that version control leaves out of its changes.
package com.intellij.openapi.vcs.changes;

public interface IgnoredFileDescriptor {
  /** The path of the file (or of the folder, for a folder whose content is left out). */
  String getPath();

  /** Whether the path is left out: the file itself, or anything under the folder. */
  boolean matchesFile(String path);
}
