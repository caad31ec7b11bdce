package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * A change of an open file's text: the one-based range it replaces (line and offset of its start and end) and the text put there.
 */
public class TypeScriptChangeRequestArgs extends TypeScriptFileLocationRequestArgs {
  public int endLine;
  public int endOffset;
  public String insertString;

  /** The change that replaces the whole text the service holds (of the length, line count and last line start given) by the text. */
  @NotNull
  public static TypeScriptChangeRequestArgs build(@NotNull VirtualFile file,
                                                  @NotNull CharSequence text,
                                                  long oldContentLength,
                                                  int oldLineCount,
                                                  int oldLastLineStartOffset) {
    TypeScriptChangeRequestArgs args = new TypeScriptChangeRequestArgs();
    args.file = LocalFilePath.create(JSLanguageServiceUtil.normalizeNameAndPath(file.getPath()));
    args.line = 1;
    args.offset = 1;
    args.endLine = Math.max(oldLineCount, 1);
    // The end lies just past the old last line's last character, one-based. An old length of 120
    // with the last line starting at 100 gives offset 21.
    args.endOffset = (int)(oldContentLength - oldLastLineStartOffset) + 1;
    args.insertString = text.toString();
    return args;
  }
}
