package com.jetbrains.plugins.webDeployment.conflicts;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.Collections;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the row of the remote-changes bar of one server for an editor of a local file: the check was cancelled, the remote copy
 * was deleted, is too large to compare, or changed.
 */
public abstract class RemoteChangeNotificationPanelCreator {
  protected final VirtualFile myFile;
  protected final Deployable myServer;
  protected final Project myProject;

  protected RemoteChangeNotificationPanelCreator(@NotNull VirtualFile file, @NotNull Deployable server, @NotNull Project project) {
    myFile = file;
    myServer = server;
    myProject = project;
  }

  public Deployable getServer() {
    return myServer;
  }

  @NotNull
  public abstract EditorNotificationPanel createPanel(@NotNull FileEditor editor);

  /**
   * Every row gets a link that hides the notification for this editor; subclasses add their own
   * links after it.
   */
  protected EditorNotificationPanel panel(@NotNull String text, @NotNull FileEditor editor) {
    EditorNotificationPanel panel = new EditorNotificationPanel();
    panel.setText(text);
    panel.createActionLabel(WDBundle.message("remote.changes.hide"), () -> RemoteChangeNotifier.getInstance(myProject).hideNotification(editor));
    return panel;
  }

  /** The check was cancelled before this server was asked: a link checks again. */
  public static class Cancel extends RemoteChangeNotificationPanelCreator {
    private final PublishConfig myConfig;

    public Cancel(@NotNull VirtualFile file, @NotNull Project project, @NotNull PublishConfig config, @NotNull Deployable server) {
      super(file, server, project);
      myConfig = config;
    }

    @NotNull
    @Override
    public EditorNotificationPanel createPanel(@NotNull FileEditor editor) {
      EditorNotificationPanel panel = panel(WDBundle.message("remote.changes.check.cancelled", myServer.getName()), editor);
      panel.createActionLabel(WDBundle.message("remote.changes.check.again"),
                              () -> RemoteChangeNotifier.getInstance(myProject).updateNotifications(myFile, myConfig, myServer));
      return panel;
    }
  }

  public static class Delete extends RemoteChangeNotificationPanelCreator {
    public Delete(@NotNull VirtualFile file, @NotNull Deployable server, @NotNull Project project) {
      super(file, server, project);
    }

    @NotNull
    @Override
    public EditorNotificationPanel createPanel(@NotNull FileEditor editor) {
      // Only a hide link: there is nothing to download.
      return panel(WDBundle.message("remote.changes.deleted", myServer.getName()), editor);
    }
  }

  public static class TooLargeFile extends RemoteChangeNotificationPanelCreator {
    private final FileObject myRemoteFile;
    private final DeploymentPathMapping myMapping;

    public TooLargeFile(@NotNull VirtualFile file, @NotNull Deployable server, @NotNull Project project, @NotNull FileObject remoteFile,
                        @NotNull DeploymentPathMapping mapping) {
      super(file, server, project);
      myRemoteFile = remoteFile;
      myMapping = mapping;
    }

    @NotNull
    @Override
    public EditorNotificationPanel createPanel(@NotNull FileEditor editor) {
      // Shows the remote file's path, not the local one.
      return panel(WDBundle.message("remote.changes.too.large", myServer.getName(), myRemoteFile.getName().getPath()), editor);
    }
  }

  /** The remote copy changed since the base revision: a link downloads it over the local file. */
  public static class Update extends RemoteChangeNotificationPanelCreator {
    private final PublishConfig myConfig;

    /** The base revision is what the remote copy changed from (none: it never matched the local file). */
    public Update(@NotNull VirtualFile file, @NotNull Deployable server, @NotNull PublishConfig config,
                  DeploymentRevisionTracker.Revision revision, @NotNull Project project) {
      super(file, server, project);
      myConfig = config;
    }

    @NotNull
    @Override
    public EditorNotificationPanel createPanel(@NotNull FileEditor editor) {
      EditorNotificationPanel panel = panel(WDBundle.message("remote.changes.changed", myServer.getName()), editor);
      panel.createActionLabel(WDBundle.message("remote.changes.download"), () -> download(editor));
      return panel;
    }

    private void download(FileEditor editor) {
      WebServerConfig server = myServer.computeWebServerConfig();
      // The mapping is chosen for this server's config and the local path.
      DeploymentPathMapping mapping = myConfig.getNearestMappingForLocal(myFile.getPath(), false, true, false, server).first;
      FileObject local = DeploymentPathUtils.getLocalFile(myFile.getPath());
      // Without a mapping or a local file, nothing is downloaded and the notification stays.
      if (mapping == null || local == null) return;
      TransferTask task = new TransferTask(myProject, ConnectionOwnerFactory.createConnectionOwner(myProject), true, myConfig, myServer,
                                           WDBundle.message("download.from.0.action.text", myServer.getName()), false, true, true,
                                           ProjectDeploymentRevisionTracker.getInstance(myProject));
      // One download, from the mapped remote path onto the local file.
      task.addOperations(Collections.singletonList(new TransferOperation.Download(mapping.mapToDeployPath(myFile.getPath(), server), local)));
      task.queue();
      myFile.refresh(false, false);
      com.intellij.openapi.editor.Document document = FileDocumentManager.getInstance().getCachedDocument(myFile);
      // Only a document already loaded needs reloading; a file with no open document is read fresh
      // when opened.
      if (document != null) FileDocumentManager.getInstance().reloadFromDisk(document);
      RemoteChangeNotifier.getInstance(myProject).hideNotification(editor);
    }
  }
}
