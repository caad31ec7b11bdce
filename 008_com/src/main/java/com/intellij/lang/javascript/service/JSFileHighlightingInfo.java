package com.intellij.lang.javascript.service;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * What a service highlighting a file is told with it: the file, and the files open or changed in the IDE.
 */
public class JSFileHighlightingInfo {
  /**
   * The file is what is highlighted; updateContext is the snapshot of open and unsaved files with
   * their stamps.
   */
  @NotNull public final VirtualFile file;
  @NotNull public final JSLanguageServiceUpdateContext updateContext;

  public JSFileHighlightingInfo(@NotNull VirtualFile file, @NotNull JSLanguageServiceUpdateContext updateContext) {
    this.file = file;
    this.updateContext = updateContext;
  }
}
