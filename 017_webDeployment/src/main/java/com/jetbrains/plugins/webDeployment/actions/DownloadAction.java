package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.IgnoreOverwritingStrategy;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Download from the default server or group: the remote copies of the selected local files and folders, or the selected remote
 * items into their mapped local places. Changes are not downloaded.
 */
public class DownloadAction extends LoadFilesAction {
  @NotNull
  @Override
  protected String getLoadHereMessage() {
    return WDBundle.message("download.here.action.text");
  }

  @NotNull
  @Override
  protected String getLoadToServerMessage(WebServerGroupingWrap wrap) {
    return WDBundle.message("download.from.0.action.text", wrap.getName());
  }

  @NotNull
  @Override
  protected String getServerChooserTitle() {
    return WDBundle.message("download.from.action.title");
  }

  @Override
  protected boolean isHandleVcsChanges() {
    return false;
  }

  @Override
  protected void execute(@NotNull Project project, PublishConfig publishConfig, @NotNull Deployable server, Change[] changes,
                         ChangeList[] changeLists, FileObject[] remoteFiles, @Nullable RemoteConnection connection,
                         Collection<VirtualFile> roots) {
    List<TransferOperation> operations = operations(publishConfig, server, remoteFiles, roots, null);
    String title = WDBundle.message("download.from.0.action.text", server.getName());
    TransferTask task = new TransferTask(project, ConnectionOwnerFactory.createConnectionOwner(project), true, publishConfig, server, title, false,
                                         true, true, ProjectDeploymentRevisionTracker.getInstance(project));
    task.addOperations(operations);
    task.queue();
    for (VirtualFile root : roots == null ? List.<VirtualFile>of() : roots) root.refresh(false, true);
  }

  /**
   * Downloads from the server the remote files into their mapped local places, or the remote copies of the local files (when no
   * remote files are given); local files the strategy keeps are left alone; onSuccess runs when the transfer is done.
   */
  public static void download(@NotNull Project project, @NotNull Deployable server, @Nullable RemoteConnection connection,
                              @Nullable FileObject[] remoteFiles, @Nullable VirtualFile[] localFiles, @NotNull Runnable onSuccess,
                              @NotNull IgnoreOverwritingStrategy overwritingStrategy) {
    PublishConfig publishConfig = PublishConfig.getInstance(project);
    List<VirtualFile> roots = localFiles == null ? null : List.of(localFiles);
    List<TransferOperation> operations = operations(publishConfig, server, remoteFiles, roots, overwritingStrategy);
    String title = WDBundle.message("download.from.0.action.text", server.getName());
    TransferTask task = new TransferTask(project, ConnectionOwnerFactory.createConnectionOwner(project), true, publishConfig, server, title, false,
                                         true, true, ProjectDeploymentRevisionTracker.getInstance(project)) {
      @Override
      public void onSuccess() {
        onSuccess.run();
      }
    };
    task.addOperations(operations);
    task.queue();
    for (VirtualFile root : roots == null ? List.<VirtualFile>of() : roots) root.refresh(false, true);
  }

  /** The downloads of the local roots' remote copies, else of the remote files; targets the strategy keeps are left out. */
  private static List<TransferOperation> operations(PublishConfig publishConfig, Deployable server, FileObject[] remoteFiles,
                                                    Collection<VirtualFile> roots, IgnoreOverwritingStrategy overwritingStrategy) {
    WebServerConfig config = server.computeWebServerConfig();
    List<TransferOperation> operations = new ArrayList<>();
    if (roots != null) {
      for (VirtualFile root : roots) {
        Pair<DeploymentPathMapping, Boolean> mapping = publishConfig.getNearestMappingForLocal(root.getPath(), false, true, false, config);
        FileObject local = DeploymentPathUtils.getLocalFile(root.getPath());
        try {
          if (mapping.first != null && local != null && !(overwritingStrategy != null && local.exists() && Boolean.TRUE.equals(overwritingStrategy.ignoreLocalOverwriting(local)))) {
            operations.add(new TransferOperation.Download(mapping.first.mapToDeployPath(root.getPath(), config), local));
          }
        }
        catch (FileSystemException ignored) {
        }
      }
    }
    else if (remoteFiles != null) {
      for (FileObject remote : remoteFiles) {
        Pair<DeploymentPathMapping, Boolean> mapping = publishConfig.getNearestMappingDeploy2Local(remote, false, server);
        if (mapping.first == null) continue;
        try {
          FileObject local = mapping.first.mapToLocalFile(remote, server);
          if (local != null && !(overwritingStrategy != null && local.exists() && Boolean.TRUE.equals(overwritingStrategy.ignoreLocalOverwriting(local)))) {
            operations.add(new TransferOperation.Download(new WebServerConfig.RemotePath(remote.getName().getPath()), local));
          }
        }
        catch (FileSystemException ignored) {
        }
      }
    }
    return operations;
  }
}
