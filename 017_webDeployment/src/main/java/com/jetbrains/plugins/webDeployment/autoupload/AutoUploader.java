/*
 * Turns local file events (create, modify, move or rename, delete) into transfer operations for
 * one server and runs them in the background. Each event handler maps the local path to a remote
 * path with the current publish config, skips paths with no mapping, and appends an operation to a
 * shared queue. It then makes sure one TransferTask is draining that queue. The queue, the
 * excluded-path notes and the progress indicator are shared with the running task, so all of them
 * are guarded by the AutoUploader instance lock. A non-null indicator marks a task as running.
 */
package com.jetbrains.plugins.webDeployment.autoupload;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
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
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AutoUploader {
  @NotNull
  private final Project myProject;
  /**
   * Replaced by setConfig with a clone, so later changes to the caller's object do not reach
   * running uploads.
   */
  private PublishConfig myPublishConfig;
  private final WebServerConfig myServer;

  /**
   * Pending operations in arrival order; handlers append to it and the running task polls from the
   * head.
   */
  private final LinkedList<TransferOperation> myQueue = new LinkedList<TransferOperation>();
  /**
   * Excluded local or remote path to report when an operation is dequeued; an entry exists only
   * when an event crossed an excluded or linked location.
   */
  private final Map<TransferOperation, String> myExcludedPaths = new HashMap<TransferOperation, String>();
  /**
   * Set only inside the task's run and cleared in its finally block; non-null means an upload task
   * currently owns the queue.
   */
  private ProgressIndicator myProgressIndicator;

  AutoUploader(@NotNull Project project, PublishConfig publishConfig, final WebServerConfig server) {
    myPublishConfig = publishConfig;
    myServer = server;
    myProject = project;
  }

  public WebServerConfig getServer() {
    return myServer;
  }

  /**
   * Only cancels the indicator; the running task's finally block clears it and may start a new
   * task for anything still queued.
   */
  public synchronized void stopUpload() {
    if (myProgressIndicator != null) {
      myProgressIndicator.cancel();
    }
  }

  /**
   * The clone is stored before the running upload is cancelled, so any task started afterwards
   * uses the new settings.
   */
  public synchronized void setConfig(final PublishConfig publishConfig) {
    myPublishConfig = publishConfig.clone();
    stopUpload();
  }


  @Nullable
  private synchronized WebServerConfig.RemotePath getDeployPath(String localPath, @Nullable Ref<String> excludedPathRef) {
    final Pair<DeploymentPathMapping, Boolean> mappingAndLink
      = myPublishConfig.getNearestMappingForLocal(localPath, false, true, false, myServer);
    if (mappingAndLink.getFirst() == null) {
      if (excludedPathRef != null && Boolean.TRUE == mappingAndLink.getSecond()) {
        excludedPathRef.set(localPath);
      }
      return null;
    }
    WebServerConfig.RemotePath remotePath = mappingAndLink.getFirst().mapToDeployPath(localPath, myServer);
    if (PublishConfig.isRemotePathExcluded(remotePath, myServer, myPublishConfig)) {
      if (excludedPathRef != null) {
        excludedPathRef.set(remotePath.path);
      }
      return null;
    }
    return remotePath;
  }

  /**
   * Both-muted and both-unmapped renames do nothing. Unmapped to mapped creates, mapped to
   * unmapped deletes, and among mapped paths mute changes create or delete. Example: renaming a
   * mapped, unmuted file a.txt to b.txt gives two non-null paths with both flags false, which ends
   * in onMove.
   */
  void handlePropertyChangeEvent(final VirtualFilePropertyEvent event, final boolean mutedFromStart, final boolean mutedAtFinish, final String oldPath, final String newPath) {
     // Ignore muted folders (excluded folders or links)
    String excludedPath = null;
    final Ref<String> excluded = new Ref<String>();

    // The ref is cleared unless the old path itself was excluded, so only the reason for the old
    // path's rejection survives as excludedPath.
    final WebServerConfig.RemotePath old = getDeployPath(oldPath, excluded);
    if (null != old || excluded.isNull()) {
      excluded.set(null);
    } else {
      excludedPath = excluded.get();
    }

    // Any exclusion reason for the new path overrides the one found for the old path.
    final WebServerConfig.RemotePath target = getDeployPath(newPath, excluded);
    if (null == target && !excluded.isNull()) {
      excludedPath = excluded.get();
    }

    if (null == old && null == target) {
      return;
    }
    else if (null == old) {
      if (!mutedAtFinish) {
        onCreate(newPath, event.getFile().isDirectory(), true, excludedPath);
      }
    }
    else if (null == target) {
      if (!mutedFromStart ) {
        onDelete(oldPath, event.getFile().isDirectory(), excludedPath);
      }
    }
    else if (mutedFromStart && !mutedAtFinish) {
      onCreate(newPath, event.getFile().isDirectory(), true, excludedPath);
    }
    else if (!mutedFromStart && mutedAtFinish) {
      onDelete(oldPath, event.getFile().isDirectory(), excludedPath);
    }
    else if (!mutedFromStart && !mutedAtFinish) {
      onMove(oldPath, newPath, event.getFile().isDirectory(), excludedPath);
    }
  }

  /**
   * Uses the same decision table as a property change, with independent ifs in the both-mapped
   * branch; the mute flags make at most one of them fire.
   */
  void handleFileMovedEvent(final VirtualFileMoveEvent event, final boolean mutedFromStart, final boolean mutedAtFinish, final String oldPath, final String newPath) {
     // Ignore muted folders (excluded folders or links)
    String excludedPath = null;
    final Ref<String> excluded = new Ref<String>();

    final WebServerConfig.RemotePath old = getDeployPath(oldPath, excluded);
    if (null != old || excluded.isNull()) {
      excluded.set(null);
    } else {
      excludedPath = excluded.get();
    }

    final WebServerConfig.RemotePath target = getDeployPath(newPath, excluded);
    // The ref is cleared again so a reason recorded for the old path cannot be mistaken for one
    // about the new path.
    if (null != target || excluded.isNull()) {
      excluded.set(null);
    } else {
      excludedPath = excluded.get();
    }

    if (null == old && null == target) {
      return;
    }
    else if (null == old) {
      if (!mutedAtFinish) {
        onCreate(newPath, event.getFile().isDirectory(), true, excludedPath);
      }
    }
    else if (null == target) {
      if (!mutedFromStart) {
        onDelete(oldPath, event.getFile().isDirectory(), excludedPath);
      }
    }
    else {
      if (!mutedAtFinish && mutedFromStart) {
        onCreate(newPath, event.getFile().isDirectory(), true, excludedPath);
      }
      if (!mutedFromStart && mutedAtFinish) {
        onDelete(oldPath, event.getFile().isDirectory(), excludedPath);
      }
      if (!mutedFromStart && !mutedAtFinish) {
        onMove(oldPath, newPath, event.getFile().isDirectory(), excludedPath);
      }
    }
  }

  /**
   * A recursive directory queues a CopyFolder, which lists the folder's contents only when the
   * task executes it and appends the resulting per-file operations to the shared queue under the
   * same lock. A non-recursive directory queues just a remote folder creation.
   */
  synchronized void onCreate(final String path, final boolean isDirectory, boolean recursive, @Nullable final String excludedPath) {
    final WebServerConfig.RemotePath target = getDeployPath(path, null);
    if (target == null) {
      return;
    }
    if (isDirectory) {
      if (recursive) {
        offerTransferOperation(new CopyFolder(path, target) {
          @Override
          protected void handle(List<TransferOperation> newOperations) {
            synchronized (AutoUploader.this) {
              myQueue.addAll(newOperations);
            }
          }
        }, excludedPath);
      } else {
        offerTransferOperation(new TransferOperation.CreateFolder(getDeployPath(path, null)), excludedPath);
      }
    }
    else {
      offerTransferOperation(new TransferOperation.Copy(DeploymentPathUtils.getLocalFile(path), getDeployPath(path, null)), excludedPath);
    }
    ensureTaskRunning();
  }

  /**
   * Modified files are uploaded as a plain copy with no exclusion note, since the path did not
   * move across an excluded location.
   */
  synchronized void onFileModified(final String path) {
    final WebServerConfig.RemotePath target = getDeployPath(path, null);
    if (target == null) {
      return;
    }

    offerTransferOperation(new TransferOperation.Copy(DeploymentPathUtils.getLocalFile(path), target), null);
    ensureTaskRunning();
  }

  /**
   * Before queueing the remote move, every pending operation gets the new local location, so
   * uploads queued for the old path still find their source. A failure for one operation is logged
   * and the loop goes on with the rest.
   */
  private synchronized void onMove(final String oldPath, final String newPath, boolean isDirectory, @Nullable final String excludedPath) {
    if (oldPath.equals(newPath)) {
      return;
    }

    for (final TransferOperation operation : myQueue) {
      // update relative paths
      try {
        operation.onLocalMove(DeploymentPathUtils.getLocalFile(oldPath), DeploymentPathUtils.getLocalFile(newPath));
      }
      catch (FileSystemException e) {
        AutoUploadComponent.LOG.error(e);
      }
    }

    offerTransferOperation(new TransferOperation.RemoteMoveOrUpload(newPath, getDeployPath(oldPath, null), getDeployPath(newPath, null), isDirectory), excludedPath);
    ensureTaskRunning();
  }

  synchronized void onDelete(final String path, boolean isDirectory, @Nullable final String excludedPath) {
    final WebServerConfig.RemotePath target = getDeployPath(path, null);
    if (target == null) {
      return;
    }

    offerTransferOperation(new TransferOperation.Delete(target, isDirectory, true), excludedPath);
    ensureTaskRunning();
  }

  /**
   * Callers hold the instance lock, which keeps the queue and the exclusion map consistent with
   * each other.
   */
  private void offerTransferOperation(final TransferOperation operation, @Nullable final String excludedFolders) {
    myQueue.offer(operation);
    if (excludedFolders != null) {
      myExcludedPaths.put(operation, excludedFolders);
    }
  }

  /**
   * Does nothing while the queue is empty or a task is running. The running task calls this again
   * when it finishes, so work added late is picked up by a new task.
   */
  private void ensureTaskRunning() {
    if (myQueue.isEmpty()) {
      return;
    }
    if (myProgressIndicator != null) {
      return;
    }
    final String title = WDBundle.message("auto.upload.task.title");
    FileTransferToolWindow.printWithTimestamp(myProject, myServer, title, ConsoleViewContentType.SYSTEM_OUTPUT, myPublishConfig.getTraceLevel());

    new TransferTask(myProject, ConnectionOwnerFactory.createConnectionOwner(myProject), true, myPublishConfig, Deployable.create(myServer),
                     title, false, true, true, ProjectDeploymentRevisionTracker.getInstance(myProject)) {
      private int myProcessed = 0;

      @Override
      protected boolean isMultipleOperations() {
        return true;
      }

      @Override
      protected boolean prepareOperations(ExecutionContext context) {
        // Adds one to the excluded counter for each operation that still has an exclusion note
        // when the task prepares.
        for (int i = 0; i < myExcludedPaths.size(); i++) {
          context.incCounter("transfer.details.excluded");
        }
        return true;
      }

      @Override
      public void run(@NotNull final ProgressIndicator pi) {
        final Collection<TransferOperation> operations;
        synchronized (AutoUploader.this) {
          // Several tasks can be queued before any of them sets the indicator, because it is set
          // here and not in ensureTaskRunning; the later ones return at once.
          if (myProgressIndicator != null) {
            return;
          }
          myProgressIndicator = pi;
          // Snapshot of the work at start. Afterwards only these operations are removed, so
          // anything left unpolled after a cancel is dropped while later events stay queued.
          operations = new ArrayList<TransferOperation>(myQueue);
        }
        try {
          doRun(pi);
        } finally {
          synchronized (AutoUploader.this) {
            myQueue.removeAll(operations);
            myProgressIndicator = null;
            ensureTaskRunning();
          }
        }
      }

      @Override
      protected TransferOperation getNextOperation() {
        synchronized (AutoUploader.this) {
          TransferOperation info = myQueue.poll();
          if (info == null) {
            return null;
          }
          // Counts the operation that is now in progress, which is why the done count below
          // subtracts one.
          myProcessed ++;
          String excludedPath = myExcludedPaths.remove(info);
          if ( excludedPath != null) {
              print(WDBundle.message("excluded.message", excludedPath), ConsoleViewContentType.NORMAL_OUTPUT);
          }
          return info;
        }
      }

      @Override
      protected int getDoneStepsNumber() {
        synchronized (AutoUploader.this) {
          // The polled operation is still running, so it is not done yet. Example: after the third
          // poll with two operations waiting, done is 2 and total is 5.
          return myProcessed - 1;
        }
      }

      @Override
      protected int getTotalStepsNumber() {
        synchronized (AutoUploader.this) {
          // The total grows while the task runs, as events and folder expansion add operations.
          return myProcessed + myQueue.size();
        }
      }

      @Override
      protected void assertAllExecuted(int executed, int totalSteps) {
      }

      @Override
      protected void showBalloon(MessageType type, String errorContent, boolean summary) {
        // Summary balloons appear for any type other than INFO, while per-operation balloons
        // appear only for ERROR.
        if (summary ? type != MessageType.INFO : type == MessageType.ERROR) {
          super.showBalloon(type, errorContent, summary);
        }
      }
    }.queue();
  }

  /**
   * A placeholder operation that expands a local folder into per-file operations when executed,
   * instead of when queued. The subclass decides where the expanded operations go through handle.
   */
  private abstract static class CopyFolder extends TransferOperation {
    /**
     * Not final because onLocalMove rewrites it when a parent folder is moved before this
     * operation runs.
     */
    private String mySourcePath;
    private final WebServerConfig.RemotePath myTargetPath;

    protected abstract void handle(final List<TransferOperation> newOperations);

    private CopyFolder(String sourcePath, WebServerConfig.RemotePath targetPath) {
      mySourcePath = sourcePath;
      myTargetPath = targetPath;
    }

    @Override
    public String getProgressText(ExecutionContext serverConfig) {
      return WDBundle.message("collecting.files");
    }

    @Override
    public String getDetailedText(ExecutionContext serverConfig) {
      return WDBundle.message("preparing.upload.0.to.1", mySourcePath, serverConfig.getServer().getPresentablePath(myTargetPath));
    }

    @Override
    public void execute(final ExecutionContext ec) throws FileSystemException {
      final FileObject source = DeploymentPathUtils.getLocalFile(mySourcePath);
      List<TransferOperation> newOperations = new ArrayList<TransferOperation>();

      // Collects the outgoing operations for the folder tree into newOperations. Errors and
      // excluded paths it reports are printed to the transfer console before the operations are
      // handed on.
      DeploymentPathUtils.ErrorsAndExclusions errors = DeploymentPathUtils.processOutgoing(source, newOperations, ec);
      for (String errorMessage : errors.getReadOnlyErrors()) {
        FileTransferToolWindow.printWithTimestamp(ec.getProject(), ec.getServer(), errorMessage, ConsoleViewContentType.SYSTEM_OUTPUT, ec.getConfig().getTraceLevel());
      }
      for (String excludedPath : errors.getReadOnlyPaths()) {
        FileTransferToolWindow.printWithTimestamp(ec.getProject(), ec.getServer(), WDBundle.message("excluded.message", excludedPath),
                                                  ConsoleViewContentType.NORMAL_OUTPUT, ec.getConfig().getTraceLevel());
      }

      handle(newOperations);
    }

    @NotNull
    @Override
  public String getErrorMessage(ExecutionContext serverConfig, @NotNull String message) {
      return WDBundle.message("preparing.upload.failed", mySourcePath, message);
    }

    @Override
    public void onLocalMove(final FileObject sourceFrom, final FileObject sourceTo) {
      // Rewritten only when the moved source is this path or one of its parents; path matching
      // follows the platform's file-system case sensitivity.
      mySourcePath = updateOnParentMove(mySourcePath, sourceFrom, sourceTo, SystemInfo.isFileSystemCaseSensitive);
    }
  }

}
