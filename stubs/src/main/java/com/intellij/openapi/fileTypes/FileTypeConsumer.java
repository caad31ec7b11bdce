// Stand-in for the host IDE's platform: what a file type factory hands its file types to.
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
  String EXTENSION_DELIMITER = ";";

  /** Registers the type with its default extension. */
  default void consume(FileType fileType) { consume(fileType, fileType.getDefaultExtension()); }
  /** Registers the type with extensions separated by {@link #EXTENSION_DELIMITER}. */
  void consume(FileType fileType, String semicolonDelimitedExtensions);
  void consume(FileType fileType, FileNameMatcher... matchers);
  default FileType getStandardFileTypeByName(String name) { return FileTypeManager.getInstance().findFileTypeByName(name); }
}
