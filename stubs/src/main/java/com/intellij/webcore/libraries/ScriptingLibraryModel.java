// Stand-in for the host IDE's web support: a library of script files (a JavaScript library, say).
package com.intellij.webcore.libraries;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public interface ScriptingLibraryModel {
  String getName();
  /** The library's files. */
  Collection<VirtualFile> getAllFiles();
}
