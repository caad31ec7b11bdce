package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the service up to date with the files open or changed in the IDE: their time stamps and the documents of those whose
 * text is sent; what is sent (open, change, close) is worked out against what was sent before.
 */
public class TypeScriptLanguageServiceUpdateCommand implements JSLanguageServiceCommand {
  /**
   * File to the time stamp it had when the command was made.
   */
  @NotNull public final Map<VirtualFile, Long> myChangedFilesToTimeStamp;
  /**
   * File to the document whose unsaved text goes to the service.
   */
  @NotNull public final Map<VirtualFile, Document> myUnsavedFilesContent;

  public TypeScriptLanguageServiceUpdateCommand(@NotNull Map<VirtualFile, Long> changedFilesToTimeStamp,
                                                @NotNull Map<VirtualFile, Document> unsavedFilesContent) {
    // Both maps are kept as passed, not copied, so the caller must leave them unchanged once the
    // command is made.
    myChangedFilesToTimeStamp = changedFilesToTimeStamp;
    myUnsavedFilesContent = unsavedFilesContent;
  }
}
