package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.NotNull;

/**
 * Closes a config with a name of its own that the service had opened as a project ("closeExternalProject").
 */
public class TypeScriptCloseExternalProjectRequest extends TypeScriptExternalProjectRequest {
  public TypeScriptCloseExternalProjectRequest(@NotNull String configPath) {
    // Equal to any other close request on the same config path, by the base class's equality.
    super("closeExternalProject", configPath);
  }
}
