package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.NotNull;

/**
 * Compiles a file or a config's project and writes its output ("compile"); the answer names the files written and processed, and
 * the errors where asked.
 */
public class TypeScriptCompileCommand extends TypeScriptCommandWithArguments<TypeScriptCompileFileArgs> {
  public TypeScriptCompileCommand(@NotNull TypeScriptCompileFileArgs args) {
    // Equality of these commands rests on TypeScriptCompileFileArgs, which ignores the macro
    // roots.
    super("compile", args);
  }
}
