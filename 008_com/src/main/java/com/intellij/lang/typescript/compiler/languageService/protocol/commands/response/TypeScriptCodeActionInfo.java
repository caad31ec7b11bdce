package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

/**
 * A fix the service offers: its description and the edits it makes, a file at a time.
 */
public class TypeScriptCodeActionInfo {
  public String description;
  /**
   * A fix may edit several files, not only the one with the error.
   */
  public FileCodeEdits[] changes;

  /** The edits of a file. */
  public static class FileCodeEdits {
    public com.intellij.lang.javascript.service.protocol.LocalFilePath fileName;
    public CodeEdit[] textChanges;
  }

  /** Replaces the text of the one-based range by the new text. */
  public static class CodeEdit {
    public TypeScriptResponseCommon.Location start;
    public TypeScriptResponseCommon.Location end;
    /**
     * An empty newText deletes the range; a start equal to the end inserts.
     */
    public String newText;
  }
}
