// Stand-in for the host IDE's platform: the file chooser dialog. Headless, the path is asked as an input (the test dialogs, or
// the start's answers); nothing typed cancels it.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileChooser {
  private FileChooser() { }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    String title = descriptor.getTitle() != null ? descriptor.getTitle() : descriptor.isChooseFolders() ? "Select Folder" : "Select File";
    String path = Messages.showInputDialog("Path", title, null, toSelect != null ? toSelect.getPath() : "", null);
    if (path == null || path.trim().isEmpty()) return null;
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path.trim());
    // The descriptor's file filter is not asked here, unlike the platform's dialog.
    if (file == null || file.isDirectory() && !descriptor.isChooseFolders() || !file.isDirectory() && !descriptor.isChooseFiles()) return null;
    return file;
  }
}
