package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.NotNull;

/**
 * Asks for the errors of every file of a file's project ("geterrForProject"); they come as events, one a file.
 */
public class TypeScriptGetProjectErrCommand extends TypeScriptCommandWithArguments<TypeScriptFileObject> {
  public TypeScriptGetProjectErrCommand(@NotNull String path) {
    // The path is sent as given, without the normalizing the open and reload commands apply.
    super("geterrForProject", TypeScriptFileObject.create(path, null));
  }
}
