package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a config with a name of its own as a project of the service ("openExternalProject").
 */
public class TypeScriptOpenExternalProjectRequest extends TypeScriptExternalProjectRequest {
  public TypeScriptOpenExternalProjectRequest(@NotNull String configPath) {
    // The config's path becomes the project's name, the one projectsInfo reports.
    super("openExternalProject", configPath);
  }
}
