package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.LocalFilePath;

import org.jetbrains.annotations.NotNull;

/**
 * A request about a config with a name of its own that the service keeps as a project; requests of one kind on the same config
 * are equal.
 */
public abstract class TypeScriptExternalProjectRequest extends TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs> {
  protected TypeScriptExternalProjectRequest(@NotNull String command, @NotNull String configPath) {
    super(command, args(configPath));
  }

  @NotNull
  private static TypeScriptFileWithConfigArgs args(@NotNull String configPath) {
    TypeScriptFileWithConfigArgs args = new TypeScriptFileWithConfigArgs();
    args.projectFileName = LocalFilePath.create(configPath);
    return args;
  }

  @Override
  public boolean equals(Object o) {
    // Only the class and the config path count. Arguments are never null here, since the
    // constructor always builds them.
    return o != null && o.getClass() == getClass() &&
           String.valueOf(arguments.projectFileName).equals(String.valueOf(((TypeScriptExternalProjectRequest)o).arguments.projectFileName));
  }

  @Override
  public int hashCode() {
    // Hashes the same text that equals compares.
    return String.valueOf(arguments.projectFileName).hashCode();
  }
}
