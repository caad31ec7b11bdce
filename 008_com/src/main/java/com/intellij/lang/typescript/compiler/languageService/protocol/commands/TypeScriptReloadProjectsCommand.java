package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the service read the configs again: all of them, or the one named ("reloadProjects").
 */
public class TypeScriptReloadProjectsCommand extends TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs> {
  public TypeScriptReloadProjectsCommand() {
    // No arguments: every config is read again.
    super("reloadProjects");
  }

  public TypeScriptReloadProjectsCommand(@NotNull TypeScriptFileWithConfigArgs args) {
    // Only the config the args name is read again.
    super("reloadProjects", args);
  }
}
