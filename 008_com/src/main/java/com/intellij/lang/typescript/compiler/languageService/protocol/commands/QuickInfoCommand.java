package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.NotNull;

/**
 * The quick info of the symbol at a place of a file ("quickinfo"): how the service shows its declaration and type.
 */
public class QuickInfoCommand extends TypeScriptCommandWithArguments<TypeScriptFileLocationRequestArgs> {
  public QuickInfoCommand(@NotNull TypeScriptFileLocationRequestArgs args) {
    // Not cacheable, so sending it also clears the results the queue keeps.
    super("quickinfo", args);
  }
}
