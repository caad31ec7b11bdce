// Stand-in for the host IDE's platform: a kind of file, known by name, default extension and icon.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public interface FileType {
  String getName();
  String getDescription();
  String getDefaultExtension();
  Icon getIcon();
  default boolean isReadOnly() { return false; }
  default String getCharset(VirtualFile file, byte[] content) { return null; }
  default boolean isBinary() { return false; }
}
