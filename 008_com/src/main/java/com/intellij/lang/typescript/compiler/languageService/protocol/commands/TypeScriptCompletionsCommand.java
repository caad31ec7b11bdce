package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.NotNull;

/**
 * The completion entries at a place of a file ("completions").
 */
public class TypeScriptCompletionsCommand extends TypeScriptCommandWithArguments<TypeScriptCompletionsRequestArgs> {
  public TypeScriptCompletionsCommand(@NotNull TypeScriptCompletionsRequestArgs args) {
    // Not cacheable, so sending it clears the results the queue keeps.
    super("completions", args);
  }
}
