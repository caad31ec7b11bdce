/*
 * Uploads the remote-edited files that are selected in the project's editors. update enables the
 * action only when at least one selected file is a RemoteVirtualFile. actionPerformed saves all
 * documents and queues every such file with the project's upload service.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit.notification;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteEditedFilesUploadingService;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;

import org.jetbrains.annotations.NotNull;

public class UploadCurrentRemoteFileAction extends AnAction {
  public UploadCurrentRemoteFileAction() {
    super(WDBundle.message("remote.edit.upload.current.remote.file.action.title"),
          WDBundle.message("remote.edit.upload.current.remote.file.action.title"),
          AllIcons.Actions.Upload);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final boolean enable = isEnabled(e);
    e.getPresentation().setEnabled(enable);
    // In popup menus a disabled action is also hidden; in other places it stays visible but greyed
    // out.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(enable);
    }
  }

  private static boolean isEnabled(AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    // Without a project in the event context the action stays disabled.
    if (project == null) {
      return false;
    }

    // Split editors can select several files; one remote file among them is enough to enable the
    // action.
    for (VirtualFile file : FileEditorManager.getInstance(project).getSelectedFiles()) {
      if (file instanceof RemoteVirtualFile) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    if (project == null) {
      return;
    }
    // Saves before queuing so the uploads carry the current editor text.
    FileDocumentManager.getInstance().saveAllDocuments();

    // Queues every selected remote file, not only the first, and skips files that are not remote.
    for (VirtualFile file : FileEditorManager.getInstance(project).getSelectedFiles()) {
      if (file instanceof RemoteVirtualFile) {
        RemoteEditedFilesUploadingService.getInstance(project).queueUpload((RemoteVirtualFile)file);
      }
    }
  }
}
