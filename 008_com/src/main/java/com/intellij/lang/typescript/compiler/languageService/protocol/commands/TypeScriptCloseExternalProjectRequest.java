package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.LocalFilePath;

import org.jetbrains.annotations.NotNull;

/**
 * Closes a config with a name of its own that the service had opened as a project ("closeExternalProject").
 */
public class TypeScriptCloseExternalProjectRequest extends TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs> {
  public TypeScriptCloseExternalProjectRequest(@NotNull String configPath) {
    super("closeExternalProject", args(configPath));
  }

  @NotNull
  private static TypeScriptFileWithConfigArgs args(@NotNull String configPath) {
    TypeScriptFileWithConfigArgs args = new TypeScriptFileWithConfigArgs();
    args.projectFileName = LocalFilePath.create(configPath);
    return args;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypeScriptCloseExternalProjectRequest &&
           String.valueOf(arguments.projectFileName).equals(String.valueOf(((TypeScriptCloseExternalProjectRequest)o).arguments.projectFileName));
  }

  @Override
  public int hashCode() {
    return String.valueOf(arguments.projectFileName).hashCode();
  }
}
