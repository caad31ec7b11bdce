// Stand-in for the host IDE's web support: a library of script files (a JavaScript library, say).
package com.intellij.webcore.libraries;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public interface ScriptingLibraryModel {
  /** Where a library is kept. */
  enum LibraryLevel { GLOBAL, PROJECT }

  String getName();
  /** The library's files. */
  Collection<VirtualFile> getAllFiles();
}
