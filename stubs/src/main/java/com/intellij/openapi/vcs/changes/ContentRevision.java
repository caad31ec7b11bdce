// Stand-in for the host IDE's platform: one revision of a changed file.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;

public interface ContentRevision {
  FilePath getFile();
}
