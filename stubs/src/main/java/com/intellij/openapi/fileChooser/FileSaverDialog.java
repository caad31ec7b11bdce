// Stand-in for the host IDE's platform: a dialog choosing where to save a file.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;

public interface FileSaverDialog {
  /** The file chosen (in the folder, by default of the name), or null when cancelled. */
  VirtualFileWrapper save(VirtualFile baseDir, String filename);
}
