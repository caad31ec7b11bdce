package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the service read a file from the disk again ("reload").
 */
public class TypeScriptReloadFileCommand implements JSLanguageServiceSimpleCommand {
  /**
   * Only the file is kept; its path is worked out each time the command is serialized.
   */
  @NotNull private final VirtualFile myFile;

  public TypeScriptReloadFileCommand(@NotNull VirtualFile file) {
    myFile = file;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  @NotNull
  @Override
  public JSLanguageServiceObject toSerializableObject() {
    // Built anew on each call; the path is normalized as in open, so the service matches it to the
    // file it holds.
    return new TypeScriptCommandWithArguments<>("reload", TypeScriptFileObject.create(JSLanguageServiceUtil.normalizeNameAndPath(myFile.getPath()), null));
  }
}
