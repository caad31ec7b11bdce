package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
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
 * Upload to the default server or group: the selected files and folders (or the files of the selected changes; a deleted one is
 * deleted on the server).
 */
public class UploadAction extends LoadFilesAction {
  @NotNull
  @Override
  protected String getLoadHereMessage() {
    return WDBundle.message("upload.here.action.text");
  }

  @NotNull
  @Override
  protected String getLoadToServerMessage(WebServerGroupingWrap wrap) {
    return WDBundle.message("upload.to.0.action.text", wrap.getName());
  }

  @NotNull
  @Override
  protected String getServerChooserTitle() {
    return WDBundle.message("upload.to.action.title");
  }

  @Override
  protected void execute(@NotNull Project project, PublishConfig publishConfig, @NotNull Deployable server, Change[] changes,
                         ChangeList[] changeLists, FileObject[] remoteFiles, @Nullable RemoteConnection connection,
                         Collection<VirtualFile> roots) {
    List<String> uploads = new ArrayList<>();
    List<String> deletions = new ArrayList<>();
    // When both are given, changes win over roots.
    if (changes != null) {
      for (Change change : changes) {
        ContentRevision after = change.getAfterRevision(), before = change.getBeforeRevision();
        // An after revision (added, changed or moved) means an upload; only a before revision
        // means the file is gone and is deleted on the server. A change with neither is ignored.
        if (after != null) uploads.add(after.getFile().getPath()); else if (before != null) deletions.add(before.getFile().getPath());
      }
    }
    else if (roots != null) {
      for (VirtualFile root : roots) uploads.add(root.getPath());
    }
    String title = WDBundle.message("upload.to.0.action.text", server.getName());
    new TransferTask(project, ConnectionOwnerFactory.createConnectionOwner(project), true, publishConfig, server, title, false, true, true,
                     ProjectDeploymentRevisionTracker.getInstance(project)) {
      @Override
      protected boolean prepareOperations(ExecutionContext context) {
        List<TransferOperation> operations = new ArrayList<>();
        // This is computed inside the background task, once the connection is open.
        WebServerConfig config = server.computeWebServerConfig();
        for (String path : uploads) {
          FileObject file = DeploymentPathUtils.getLocalFile(path);
          if (file == null) continue;
          try {
            DeploymentPathUtils.ErrorsAndExclusions errors = DeploymentPathUtils.processOutgoing(file, operations, context);
            for (String error : errors.getReadOnlyErrors()) print(error, ConsoleViewContentType.ERROR_OUTPUT);
            // Excluded paths are printed as normal output, not as errors.
            for (String excluded : errors.getReadOnlyPaths()) print(WDBundle.message("excluded.message", excluded), ConsoleViewContentType.NORMAL_OUTPUT);
          }
          catch (FileSystemException e) {
            // A file that fails is reported, and the remaining paths are still processed.
            print(e.getMessage(), ConsoleViewContentType.ERROR_OUTPUT);
          }
        }
        // Deletions are queued after all the uploads, so they run last.
        for (String path : deletions) {
          Pair<DeploymentPathMapping, Boolean> mapping = publishConfig.getNearestMappingForLocal(path, false, true, false, config);
          // A deleted path without a deploy mapping is left out silently.
          if (mapping.first != null) operations.add(new TransferOperation.Delete(mapping.first.mapToDeployPath(path, config), false, true));
        }
        addOperations(operations);
        return true;
      }
    }.queue();
  }
}
