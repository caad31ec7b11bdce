package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.LocalFilePath;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a config with a name of its own as a project of the service ("openExternalProject").
 */
public class TypeScriptOpenExternalProjectRequest extends TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs> {
  public TypeScriptOpenExternalProjectRequest(@NotNull String configPath) {
    super("openExternalProject", args(configPath));
  }

  @NotNull
  private static TypeScriptFileWithConfigArgs args(@NotNull String configPath) {
    TypeScriptFileWithConfigArgs args = new TypeScriptFileWithConfigArgs();
    args.projectFileName = LocalFilePath.create(configPath);
    return args;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypeScriptOpenExternalProjectRequest &&
           String.valueOf(arguments.projectFileName).equals(String.valueOf(((TypeScriptOpenExternalProjectRequest)o).arguments.projectFileName));
  }

  @Override
  public int hashCode() {
    return String.valueOf(arguments.projectFileName).hashCode();
  }
}
