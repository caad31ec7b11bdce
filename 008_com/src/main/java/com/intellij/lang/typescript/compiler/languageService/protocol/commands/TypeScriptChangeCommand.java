package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.NotNull;

/**
 * Changes the text the service holds for an open file ("change").
 */
public class TypeScriptChangeCommand extends TypeScriptCommandWithArguments<TypeScriptChangeRequestArgs> {
  public TypeScriptChangeCommand(@NotNull TypeScriptChangeRequestArgs args) {
    // Not cacheable, so sending it drops the results the queue keeps.
    super("change", args);
  }
}
