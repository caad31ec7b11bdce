// Stand-in for the host IDE's platform: makes file dialogs. A save dialog has no window here: the test input dialog (Messages) types the path (one
// relative to the folder offered; empty: the name offered), as for any input; none typed cancels. The extension the dialog asks for is added when
// the path has another.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import java.io.File;

public class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  /** Completes paths typed into the field from the descriptor's files (no completion popup in this host: the field stays as it is). */
  public void installFileCompletion(javax.swing.JTextField field, FileChooserDescriptor descriptor, boolean showHidden,
                                    com.intellij.openapi.Disposable parent) { }

  public static FileChooserFactory getInstance() {
    return INSTANCE;
  }

  public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
    return (baseDir, filename) -> {
      String answer = Messages.showInputDialog(descriptor.getTitle() + ": " + descriptor.getDescription(), descriptor.getTitle(), null, filename, null);
      if (answer == null) return null;
      String path = answer.trim().isEmpty() ? filename : answer.trim();
      File file = new File(path).isAbsolute() || baseDir == null ? new File(path) : new File(baseDir.getPath(), path);
      String[] extensions = descriptor.getFileExtensions();
      if (extensions.length > 0 && !file.getName().endsWith("." + extensions[0])) file = new File(file.getPath() + "." + extensions[0]);
      return new VirtualFileWrapper(file);
    };
  }
}
