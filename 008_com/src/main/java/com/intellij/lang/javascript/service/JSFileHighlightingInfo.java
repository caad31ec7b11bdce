package com.intellij.lang.javascript.service;

import org.jetbrains.annotations.NotNull;

/**
 * What a service highlighting a file is told with it: the files open or changed in the IDE.
 */
public class JSFileHighlightingInfo {
  @NotNull public final JSLanguageServiceUpdateContext updateContext;

  public JSFileHighlightingInfo(@NotNull JSLanguageServiceUpdateContext updateContext) {
    this.updateContext = updateContext;
  }
}
