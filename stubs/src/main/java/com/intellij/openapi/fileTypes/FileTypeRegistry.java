// Stand-in for the host IDE's platform: the registry of file types (the file type manager).
package com.intellij.openapi.fileTypes;

public abstract class FileTypeRegistry {
  public static FileTypeRegistry getInstance() { return FileTypeManager.getInstance(); }

  public abstract FileType getFileTypeByFileName(CharSequence fileName);

  /** Every file type registered. */
  public abstract FileType[] getRegisteredFileTypes();
}
