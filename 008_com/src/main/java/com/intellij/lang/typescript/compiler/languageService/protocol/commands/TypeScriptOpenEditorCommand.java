package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the service a file is open in an editor ("open"), with its text where it differs from the disk's; the extent of that text
 * (length, lines, start of its last line) is kept so a later change can replace it.
 */
public class TypeScriptOpenEditorCommand extends TypeScriptCommandWithArguments<TypeScriptOpenEditorCommand.OpenArgs> {
  /**
   * The transient fields are left out of what is serialized; only the OpenArgs reach the service,
   * the rest is kept for the IDE's own record of what was sent.
   */
  @NotNull private final transient VirtualFile myFile;
  private final transient long myTimestamp;
  private final transient long myContentLength;
  private final transient int myLineCount;
  /**
   * Offset where the last line of the sent text starts; for "ab\ncd" (length 5, 2 lines) it is 3.
   */
  private final transient int myLastLineStartOffset;

  public TypeScriptOpenEditorCommand(@NotNull VirtualFile file,
                                     long timestamp,
                                     long contentLength,
                                     int lineCount,
                                     int lastLineStartOffset,
                                     @Nullable CharSequence content,
                                     @Nullable String projectFileName) {
    super("open", new OpenArgs(file, content, projectFileName));
    myFile = file;
    myTimestamp = timestamp;
    myContentLength = contentLength;
    myLineCount = lineCount;
    myLastLineStartOffset = lastLineStartOffset;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  public long getTimestamp() {
    return myTimestamp;
  }

  public long getContentLength() {
    return myContentLength;
  }

  public int getLineCount() {
    return myLineCount;
  }

  public int getLastLineStartOffset() {
    return myLastLineStartOffset;
  }

  /** The file, its text where it is sent (else the service reads the disk) and its config where that has a name of its own. */
  public static final class OpenArgs extends TypeScriptFileObject {
    @Nullable final String fileContent;

    OpenArgs(@NotNull VirtualFile file, @Nullable CharSequence content, @Nullable String projectFileName) {
      // Normalized the same way as in reload, so the service names this file alike in every
      // command.
      this.file = LocalFilePath.create(JSLanguageServiceUtil.normalizeNameAndPath(file.getPath()));
      this.projectFileName = projectFileName == null ? null : LocalFilePath.create(projectFileName);
      // Turned into a String now, so later edits of the document do not change what is sent.
      fileContent = content == null ? null : content.toString();
    }
  }
}
