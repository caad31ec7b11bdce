package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.NotNull;

/**
 * The signatures of the call at a place of a file ("signatureHelp").
 */
public class TypeScriptSignatureHelpCommand extends TypeScriptCommandWithArguments<TypeScriptFileLocationRequestArgs> {
  public TypeScriptSignatureHelpCommand(@NotNull TypeScriptFileLocationRequestArgs args) {
    super("signatureHelp", args);
  }
}
