package com.intellij.lang.javascript.library;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The predefined libraries of JavaScript (the declarations of the standard objects and of the
 * browsers' and runtimes' APIs) that come with the JavaScript support.
 */
public final class JSCorePredefinedLibrariesProvider {
  private JSCorePredefinedLibrariesProvider() { }

  /** The files of the predefined libraries; this part ships none. */
  @NotNull
  public static Set<VirtualFile> getAllJSPredefinedLibraryFiles() {
    return Collections.emptySet();
  }
}
