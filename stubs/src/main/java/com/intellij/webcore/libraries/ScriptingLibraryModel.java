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

  /** The library's source files. */
  java.util.Set<VirtualFile> getSourceFiles();

  void setSourceFiles(VirtualFile[] files);

  /** The library's compact (minified) files. */
  java.util.Set<VirtualFile> getCompactFiles();

  /** The addresses of the library's documentation. */
  java.util.Set<String> getDocUrls();

  /** Whether the library comes with the IDE (not made by the user). */
  boolean isPredefined();

  /** The modules the library is associated with (empty: every module). */
  java.util.Set<com.intellij.openapi.module.Module> getAssociatedModules();

  void setAssociatedModules(java.util.Set<com.intellij.openapi.module.Module> modules);
}
