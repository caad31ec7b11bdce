package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.NotNull;

/**
 * The arguments of the details of completion entries: the place of the completion and the entries' names.
 */
public class CompletionDetailsRequestArgs extends TypeScriptFileLocationRequestArgs {
  /**
   * One name per entry whose details are wanted; the place comes from the inherited fields.
   */
  @NotNull public final String[] entryNames;

  public CompletionDetailsRequestArgs(@NotNull String[] entryNames) {
    this.entryNames = entryNames;
  }
}
