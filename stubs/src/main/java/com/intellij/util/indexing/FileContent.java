// Stand-in for the host IDE's platform: a file as an index reads it.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileContent {
  VirtualFile getFile();
  String getFileName();
  Project getProject();
  CharSequence getContentAsText();
}
