package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the service a file is no longer open in an editor ("close"): it reads the file from the disk again.
 */
public class TypeScriptCloseEditorCommand extends TypeScriptCommandWithArguments<TypeScriptFileObject> {
  /**
   * Transient, so only the command's name and arguments are sent; the file is for code on this
   * side.
   */
  @NotNull private final transient VirtualFile myFile;

  public TypeScriptCloseEditorCommand(@NotNull TypeScriptFileObject arguments, @NotNull VirtualFile file) {
    super("close", arguments);
    myFile = file;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }
}
