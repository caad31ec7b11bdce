package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.integration.JSAnnotationError;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a compile gave: its errors, the files it processed and the files it wrote.
 */
public class JSLanguageServiceResultContainer {
  @NotNull public final List<JSAnnotationError> results;
  @NotNull public final List<String> processedFiles;
  @NotNull public final List<String> emittedFiles;

  public JSLanguageServiceResultContainer(@NotNull List<JSAnnotationError> results,
                                          @NotNull List<String> processedFiles,
                                          @NotNull List<String> emittedFiles) {
    // The lists are kept as given, not copied, so later changes by the caller show up here.
    this.results = results;
    this.processedFiles = processedFiles;
    this.emittedFiles = emittedFiles;
  }
}
