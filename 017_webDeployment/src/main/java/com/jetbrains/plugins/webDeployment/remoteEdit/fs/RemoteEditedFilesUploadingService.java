package com.jetbrains.plugins.webDeployment.remoteEdit.fs;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.remoteEdit.notification.RemoteEditEditorDecorator;

import java.util.Collections;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;

/**
 * Uploads edited remote files of a project to their servers (each upload a transfer task); an upload marks the content synced
 * and updates the bars of the file's editors. An editor opened on a remote file gets its bar.
 */
public class RemoteEditedFilesUploadingService {
  private final Project myProject;

  public RemoteEditedFilesUploadingService(@NotNull Project project) {
    myProject = project;
    // The subscription is tied to the project and ends when the project is disposed.
    project.getMessageBus().connect(project).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
      @Override
      public void fileOpened(FileEditorManager source, VirtualFile file) {
        if (file instanceof RemoteVirtualFile) RemoteEditEditorDecorator.updateDecorators(source, (RemoteVirtualFile)file);
      }
    });
  }

  @NotNull
  public static RemoteEditedFilesUploadingService getInstance(@NotNull Project project) {
    return project.getService(RemoteEditedFilesUploadingService.class);
  }

  public void queueUpload(@NotNull RemoteVirtualFile file) {
    // Snapshot taken at queue time: edits made later are not in this upload, and the bytes marked
    // synced are exactly those written.
    byte[] content = file.contentsToByteArray();
    TransferTask task = new TransferTask(myProject, ConnectionOwnerFactory.createConnectionOwner(myProject), true,
                                         PublishConfig.getInstance(myProject), file.getServer(),
                                         WDBundle.message("remote.edit.uploading.0", file.getPresentableUrl()), false, true, true, null) {
      @Override
      public void onSuccess() {
        RemoteEditEditorDecorator.updateDecorators(file);
      }
    };
    task.addOperations(Collections.singletonList(new TransferOperation() {
      @Override
      public String getProgressText(ExecutionContext context) {
        return WDBundle.message("uploading.0", file.getName());
      }

      @Override
      public void execute(ExecutionContext context) throws FileSystemException {
        FileObject target = context.findRemoteFile(file.getRemotePath());
        // Try-with-resources closes the stream; an error while closing is reported the same way as
        // one while writing.
        try (java.io.OutputStream out = target.getContent().getOutputStream()) {
          out.write(content);
        }
        catch (java.io.IOException e) {
          // FileSystemException is itself an IOException, so it is rethrown as is and only other
          // I/O errors are wrapped.
          throw e instanceof FileSystemException ? (FileSystemException)e : new FileSystemException(e);
        }
        context.incCounter("transfer.details.uploaded");
        // Reached only after the write and the close succeeded, so a failed upload leaves the file
        // still changed.
        file.markSynced(content);
      }

      @NotNull
      @Override
      public String getErrorMessage(ExecutionContext context, @NotNull String message) {
        return WDBundle.message("upload.failed", file.getPresentableUrl(), message);
      }
    }));
    task.queue();
  }
}
