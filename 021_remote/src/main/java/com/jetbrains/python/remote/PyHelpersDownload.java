/*
 * Copies files from a remote interpreter host to the local machine over a connection opened from
 * remote SDK credentials. There are two paths. The first copies each path mapping's remote root to
 * its local root, either as a background task or inline under the caller's progress indicator. The
 * second copies selected source items into a local folder on the caller's thread. Both paths build
 * a deployable from the helpers transfer config, open a connection, turn each remote path into a
 * copy operation onto a local target, and run the operations with server-side modification
 * switched off. The static entry points create a fresh instance for each call.
 */
package com.jetbrains.python.remote;

import com.google.common.collect.Lists;
import com.intellij.diagnostic.PerformanceWatcher;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.remotesdk.CredentialsDeployable;
import com.jetbrains.plugins.remotesdk.RemoteTransfer;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyHelpersDownload extends RemoteTransfer {
  private static final Logger LOG = Logger.getInstance(PyHelpersDownload.class);


  private PyHelpersDownload(@Nullable Project project,
                            @Nullable Component parent,
                            @NotNull RemoteSdkCredentials remoteSdkCredentials) {
    super(project, parent, remoteSdkCredentials);
  }

  /**
   * The whole task sits inside one try block. A FileSystemException from opening the connection,
   * resolving any mapping or running the batch is logged, the login dialog is shown for the
   * deployable, and the remaining work is skipped.
   */
  public void downloadFromRemote(@NotNull List<PathMappingSettings.PathMapping> mappings) {
    final String myTitle = "Copying remote files...";
    Task.Backgroundable process = new Task.Backgroundable(getProject(), myTitle, false) {
      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        indicator.setFraction(0.0);
        final PerformanceWatcher.Snapshot snapshot = PerformanceWatcher.takeSnapshot();
        final CredentialsDeployable deployable = new CredentialsDeployable();
        getHelpersTransferConfig().createFileTransferConfig(deployable);
        deployable.setId("CopyFromRemote" + deployable.toString());
        try {
          RemoteConnection connection = openConnection(myTitle, deployable, indicator);
          RemoteSdkExecutionContext executionContext = getRemoteSdkExecutionContext(indicator, connection, deployable);
          // Both entry paths clear this flag on the execution context before any copy operation
          // runs.
          executionContext.setServerSideModification(false);
          List<TransferOperation> fileCopyCommandLetList = Lists.newArrayList();
          for (PathMappingSettings.PathMapping mapping : mappings) {
            FileObject source = connection.resolveFile(mapping.getRemoteRoot());
            FileObject target = DeploymentPathUtils.getLocalFile(mapping.getLocalRoot());
            fileCopyCommandLetList.add(new TransferOperation.Copy(source, target));
          }

          // All mappings are resolved before anything is copied. A path that fails to resolve
          // therefore stops the batch before its first copy.
          executeOperationsBatch(indicator, executionContext, fileCopyCommandLetList);
        }
        catch (FileSystemException e) {
          LOG.warn(e);
          PublishUtils.showLoginDialogAfterAuthFail(e, deployable);
        }
        // This runs whether or not the copy failed, because the catch above absorbs
        // FileSystemException. Any other exception propagates and skips both this line and the
        // responsiveness log.
        getHelpersTransferConfig().setHelpersVersionChecked(true);
        // Log UI responsiveness measured during the download
        snapshot.logResponsivenessSinceCreation("Downloading remote files");
      }
    };
    // With no current indicator, the task is started through ProgressManager on the UI thread, and
    // the caller waits until that hand-off returns. Otherwise the task's run method executes
    // synchronously on this thread with the existing indicator, so its progress shows inside the
    // outer operation.
    if (!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded((Runnable)() -> ProgressManager.getInstance().run(process));
    }
    else {
      process.run(ProgressManager.getInstance().getProgressIndicator());
    }
  }

  /**
   * Items whose shouldCopy returns false for localFolder are skipped. Copies run one at a time in
   * collection order. A FileSystemException propagates to the caller and leaves the copies already
   * done in place.
   */
  public void transferSources(Collection<PyRemoteSourceItem> toTransfer, String localFolder) throws FileSystemException {
    final ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
    final CredentialsDeployable deployable = new CredentialsDeployable();
    deployable.setId("DownloadSkeletons" + deployable.toString());
    getHelpersTransferConfig().createFileTransferConfig(deployable);
    RemoteConnection connection = openConnection("Downloading remote skeletons and libraries", deployable, progressIndicator);
    List<TransferOperation> fileCopies = Lists.newArrayList();
    for (PyRemoteSourceItem pathItem : toTransfer) {
      if (pathItem.shouldCopy(localFolder)) {
        fileCopies.add(createCopyOperation(pathItem, connection, localFolder));
      }
    }

    RemoteSdkExecutionContext executionContext = getRemoteSdkExecutionContext(progressIndicator, connection, deployable);
    executionContext.setServerSideModification(false);
    for (TransferOperation transferOperation : fileCopies) {
      // Cancellation is checked only between copies. An operation that has already started runs to
      // the end before a cancel takes effect.
      executionContext.getProgressIndicator().checkCanceled();
      executionContext.getProgressIndicator().setText(transferOperation.getProgressText(executionContext));
      transferOperation.execute(executionContext);
    }
  }

  public static void downloadFromRemote(@Nullable Project project,
                                        @Nullable final Component parent,
                                        @NotNull RemoteSdkCredentials data,
                                        @NotNull List<PathMappingSettings.PathMapping> mappings) {
    new PyHelpersDownload(project, parent, data).downloadFromRemote(mappings);
  }

  public static void transferSources(Sdk sdk,
                                     Project project,
                                     Component parent,
                                     PyRemoteSdkCredentials data,
                                     Collection<PyRemoteSourceItem> pathItems, String localFolder) throws FileSystemException {
    new PyHelpersDownload(project, parent, data).transferSources(pathItems, localFolder);
  }

  /**
   * The item's remote path is resolved through the open connection. The target is the local file
   * the item maps to under localFolder.
   */
  private static TransferOperation createCopyOperation(PyRemoteSourceItem item, RemoteConnection connection, String localFolder)
    throws FileSystemException {
    FileObject source = connection.resolveFile(item.getPath());
    FileObject target = DeploymentPathUtils.getLocalFile(item.getLocalFile(localFolder).getPath());
    return new TransferOperation.Copy(source, target);
  }
}
