// Stand-in for the host IDE's platform: what a file type factory hands its file types to.
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
  /** Registers the type with extensions separated by ';'. */
  void consume(FileType fileType, String semicolonDelimitedExtensions);

  /** Registers the type with its default extension. */
  default void consume(FileType fileType) { consume(fileType, fileType.getDefaultExtension()); }

  /** Registers the type for the names the matchers accept. */
  void consume(FileType fileType, FileNameMatcher... matchers);
}
