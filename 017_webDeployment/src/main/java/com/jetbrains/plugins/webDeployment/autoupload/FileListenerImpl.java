/*
 * Routes file-system events and IDE save actions to one AutoUploader per configured server. Each
 * file event is first filtered by the external-changes setting and by the mute hooks. It is then
 * either forwarded at once to every uploader or, in explicit-save mode, queued as a ChangeData
 * record. A Save All or Save Document action, tracked from the before callback to the after
 * callback, starts a background task that waits for UploadPostponer extensions for up to a
 * timeout. The task then replays the queue on the dispatch thread, all of it or only the saved
 * file's records.
 */
package com.jetbrains.plugins.webDeployment.autoupload;

import com.intellij.application.Topics;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.actions.SaveAllAction;
import com.intellij.ide.actions.SaveDocumentAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.AnActionListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.UploadPostponer;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileListenerImpl implements AnActionListener, VirtualFileListener {

  /**
   * Milliseconds the background task waits for the UploadPostponer checks; past 5000 ms the check
   * is cancelled, a warning is shown and the upload still goes ahead.
   */
  private static final int CHECK_RELATED_CHANGES_TIMEOUT = 5000;
  @NotNull private final Project myProject;
  private PublishConfig myPublishConfig;
  /**
   * Read without the lock by the file-system callbacks, so volatile makes updates from setConfigs
   * visible to them.
   */
  private volatile boolean myUploadExternalChanges;
  /**
   * Holds one uploader per server; every forwarded event goes to each uploader in list order.
   */
  private final List<AutoUploader> myUploaders;
  /**
   * True when the auto-upload state is ON_EXPLICIT_SAVE; it selects queueing over immediate
   * forwarding and gates the save-action tracking.
   */
  private volatile boolean myUploadOnSaveAll;
  /**
   * Pending changes in arrival order; uploadCollectedChanges removes each record it replays.
   */
  private final List<ChangeData> myChanges;
  /**
   * Non-null only while subscribed to the action topic; disposing it ends the subscription.
   */
  private volatile Disposable myActionListenerDisposable;
  /**
   * Carries a save action from the before callback to the after callback; the value is the editor
   * for SaveDocumentAction and null for SaveAllAction, so containsKey, not a null check, tells
   * whether an event is tracked.
   */
  private final Map<AnActionEvent, Editor> myActionsToHandle;
  /**
   * True while a pooled thread runs the postponer checks, so a second wait is not started
   * meanwhile.
   */
  private final AtomicBoolean myChecksRelatedChanges;

  /**
   * Unlike setConfigs, this keeps the passed config object itself without cloning it.
   */
  public FileListenerImpl(@NotNull Project project, PublishConfig publishConfig, List<WebServerConfig> servers) {
    myUploaders = new ArrayList<>();
    myChanges = new ArrayList<>();
    myActionsToHandle = new HashMap<>();
    myChecksRelatedChanges = new AtomicBoolean(false);

    myPublishConfig = publishConfig;
    myUploadExternalChanges = myPublishConfig.isAutoUploadExternalChanges();
    for (WebServerConfig server : servers) {
      myUploaders.add(new AutoUploader(project, publishConfig, server));
    }
    myProject = project;
    myUploadOnSaveAll = myPublishConfig.getAutoUploadState() == PublishConfig.AutoUploadState.ON_EXPLICIT_SAVE;
  }

  /**
   * Synchronized on this object; setConfigs calls it while already holding the same monitor, which
   * is reentrant.
   */
  public synchronized void stopUpload() {
    for (AutoUploader uploader : myUploaders) {
      uploader.stopUpload();
    }
  }

  /**
   * Reconciles uploaders with the new server list: for existing A and B and new list B and C, A is
   * dropped, B is kept with the new config and C gets a fresh uploader.
   */
  public synchronized void setConfigs(PublishConfig publishConfig, List<WebServerConfig> defaultServers) {
    myPublishConfig = publishConfig.clone();
    myUploadExternalChanges = myPublishConfig.isAutoUploadExternalChanges();
    boolean oldUploadOnSaveAll = myUploadOnSaveAll;
    myUploadOnSaveAll = myPublishConfig.getAutoUploadState() == PublishConfig.AutoUploadState.ON_EXPLICIT_SAVE;
    stopUpload();
    // A copy, so removing matched servers leaves the caller's list intact; remove drops one equal
    // entry per match, so what remains are servers still without an uploader.
    List<WebServerConfig> newServers = new ArrayList<>(defaultServers);
    for (Iterator<AutoUploader> iterator = myUploaders.iterator(); iterator.hasNext(); ) {
      AutoUploader next = iterator.next();
      if (!newServers.remove(next.getServer())) {
        iterator.remove();
      }
      else {
        // Kept uploaders get this class's own clone, as new ones do.
        next.setConfig(myPublishConfig);
      }
    }
    for (WebServerConfig server : newServers) {
      myUploaders.add(new AutoUploader(myProject, myPublishConfig, server));
    }
    // Leaving explicit-save mode for ALWAYS means no save action will flush the queue any more, so
    // everything queued is replayed now; uploadCollectedChanges asserts the dispatch thread, so
    // this call must then come from it.
    if (publishConfig.getAutoUploadState() == PublishConfig.AutoUploadState.ALWAYS && oldUploadOnSaveAll) {
      uploadCollectedChanges(null);
    }
  }

  @Override
  public void contentsChanged(@NotNull final VirtualFileEvent event) {
    // Content changes pass when external changes are enabled or the change came from a save; the
    // other callbacks test isFromRefresh instead.
    if (!myUploadExternalChanges && !event.isFromSave()) return;
    
    if (isMuted(event.getFile())) {
      return;
    }
    
    // In explicit-save mode the event is kept and forwarded only when a save flushes the queue.
    if (myUploadOnSaveAll) {
      myChanges.add(new ContentChangeData(event));
    } else {
      handleContentChangedEvent(event);
    }
  }

  private void handleContentChangedEvent(VirtualFileEvent event) {
    AutoUploadComponent.LOG.assertTrue(!event.getFile().isDirectory(), "Contents changed fired for a directory " + event.getFile().getPresentableUrl());

    for (AutoUploader uploader : myUploaders) {
      uploader.onFileModified(event.getFile().getPath());
    }
  }

  @Override
  public void propertyChanged(@NotNull final VirtualFilePropertyEvent event) {
    // Only renames are handled; the change is dropped only when both the old and the new name are
    // muted, so renames into or out of a muted name still reach uploaders with the flags.
    if (!myUploadExternalChanges && event.isFromRefresh()) return;
    
    if (!VirtualFile.PROP_NAME.equals(event.getPropertyName())) return;
    // The mute checks below take the parent, so parentless events are skipped.
    if (event.getParent() == null) return;

    boolean sourceMuted = isMuted(event.getParent(), (String) event.getOldValue());
    boolean targetMuted = isMuted(event.getParent(), (String) event.getNewValue());
    if (sourceMuted && targetMuted) {
      return;
    }
    
    if (myUploadOnSaveAll) {
      myChanges.add(new PropertyChangedData(event, sourceMuted, targetMuted));
    } else {
      handlePropertyChangeEvent(event, sourceMuted, targetMuted);
    }
  }

  private void handlePropertyChangeEvent(VirtualFilePropertyEvent event, boolean sourceMuted, boolean targetMuted) {
    // A rename to the same name calls no uploader; renaming a.txt to b.txt under /p gives oldPath
    // /p/a.txt and newPath /p/b.txt.
    if (VirtualFile.PROP_NAME.equals(event.getPropertyName()) &&
        (event.getNewValue() == null || !event.getNewValue().equals(event.getOldValue()))) {
      String oldPath = DeploymentPathUtils.join(event.getFile().getParent().getPath(), (String)event.getOldValue());
      String newPath = DeploymentPathUtils.join(event.getFile().getParent().getPath(), (String)event.getNewValue());

      for (AutoUploader uploader : myUploaders) {
        uploader.handlePropertyChangeEvent(event, sourceMuted, targetMuted, oldPath, newPath);
      }
    }
  }

  @Override
  public void fileCreated(@NotNull final VirtualFileEvent event) {
    if (!myUploadExternalChanges && event.isFromRefresh()) return;

    if (isMuted(event.getFile())) {
      return;
    }
    
    if (myUploadOnSaveAll) {
      myChanges.add(new FileCreatedData(event));
    } else {
      handleFileCreatedEvent(event);
    }
  }

  private void handleFileCreatedEvent(VirtualFileEvent event) {
    for (AutoUploader uploader : myUploaders) {
      // Passes the directory and refresh flags of the event through to each uploader; the last
      // argument is always null here.
      uploader.onCreate(event.getFile().getPath(), event.getFile().isDirectory(), event.isFromRefresh(),
                        null);
    }
  }

  @Override
  public void fileDeleted(@NotNull final VirtualFileEvent event) {
    if (!myUploadExternalChanges && event.isFromRefresh()) return;
    
    if (isMuted(event.getFile())) {
      return;
    }
    
    if (myUploadOnSaveAll) {
      myChanges.add(new FileDeletedData(event));
    } else {
      handleFileDeletedEvent(event);
    }
  }

  private void handleFileDeletedEvent(VirtualFileEvent event) {
    for (AutoUploader uploader : myUploaders) {
      // The path is read from the event's file at the time the handler runs, which in
      // explicit-save mode is the later flush.
      uploader.onDelete(event.getFile().getPath(), event.getFile().isDirectory(), null);
    }
  }

  @Override
  public void fileMoved(@NotNull final VirtualFileMoveEvent event) {
    if (!myUploadExternalChanges && event.isFromRefresh()) return;

    // The file name is unchanged by a move, so mute is tested for the same name under the old and
    // the new parent.
    boolean sourceMuted = isMuted(event.getOldParent(), event.getFileName());
    boolean targetMuted = isMuted(event.getNewParent(), event.getFileName());
    if (sourceMuted && targetMuted) {
      return;
    }
    if (myUploadOnSaveAll) {
      myChanges.add(new FileMovedData(event, sourceMuted, targetMuted));
    } else {
      handleFileMovedEvent(event, sourceMuted, targetMuted);
    }
  }

  private void handleFileMovedEvent(VirtualFileMoveEvent event, boolean sourceMuted, boolean targetMuted) {
    // Moving x.js from /a to /b gives oldPath /a/x.js and newPath /b/x.js.
    String oldPath = DeploymentPathUtils.join(event.getOldParent().getPath(), event.getFileName());
    String newPath = DeploymentPathUtils.join(event.getNewParent().getPath(), event.getFileName());

    for (AutoUploader uploader : myUploaders) {
      uploader.handleFileMovedEvent(event, sourceMuted, targetMuted, oldPath, newPath);
    }
  }

  @Override
  public void beforeActionPerformed(@NotNull AnAction action, @NotNull DataContext dataContext, @NotNull AnActionEvent event) {
    // Save actions are tracked only in explicit-save mode and, below, only for this project.
    if (!myUploadOnSaveAll) return;
    
    if (!((action instanceof SaveAllAction) || (action instanceof SaveDocumentAction))) return;

    if (!myProject.equals(event.getProject())) {
      return;
    }
    
    // The editor is read from the data context before the action runs, so the after callback can
    // find which document was saved.
    myActionsToHandle.put(event, action instanceof SaveDocumentAction ? CommonDataKeys.EDITOR.getData(dataContext) : null);
  }

  @Override
  public void afterActionPerformed(@NotNull AnAction action, @NotNull DataContext dataContext, @NotNull AnActionEvent event) {
    if (!((action instanceof SaveAllAction) || (action instanceof SaveDocumentAction))) {
      return;
    }
    
    // If the mode was turned off between the two callbacks, the entry is dropped so the map does
    // not keep the event.
    if (!myUploadOnSaveAll) {
      myActionsToHandle.remove(event);
      return;
    }
    
    // Events not recorded beforehand, from another project or while the mode was off, are ignored.
    if (!myActionsToHandle.containsKey(event)) return;

    Editor editor = myActionsToHandle.remove(event);
    VirtualFile target = null;
    // For a single-document save, no editor or no file for its document means nothing is uploaded
    // and the queue is left as is; SaveAllAction keeps target null, which replays every record.
    if (action instanceof SaveDocumentAction) {
      if (editor == null) return;
      Document document = editor.getDocument();
      target = FileDocumentManager.getInstance().getFile(document);
      if (target == null) {
        return;
      }
    }
    
    waitForRelatedChangesAndUpload(target);
  }

  private void waitForRelatedChangesAndUpload(@Nullable final VirtualFile target) {
    // While a check is running no new task is queued; the current changes stay queued until a
    // later flush.
    if (myChecksRelatedChanges.get()) {
      return;
    }
    Task.Backgroundable task = new Task.Backgroundable(myProject, WDBundle.message("auto.upload.wait.for.related.changes.to.apply.before.upload"), 
                                             true, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
      @Override
      public void run(@NotNull ProgressIndicator pi) {
        // Rechecked because another check may have started between queue() and run().
        if (myChecksRelatedChanges.get()) {
          return;
        }

        final Future<?> checkFuture = ApplicationManager.getApplication().executeOnPooledThread(() -> {
          // compareAndSet lets only one pooled thread run the checks; a thread that loses returns
          // at once, so its future completes normally and the upload follows without waiting.
          boolean wasNotChecking = myChecksRelatedChanges.compareAndSet(false, true);
          if (!wasNotChecking) {
            return; 
          }
          try {
            for (UploadPostponer extension : UploadPostponer.EP_NAME.getExtensionList()) {
              AutoUploadComponent.LOG.debug("Checking for related changes " + extension.getPresentableName());
              pi.setText(WDBundle.message("auto.upload.checking.0", extension.getPresentableName()));
              // Each extension may block; pi.checkCanceled ends the loop by throwing when the
              // indicator is cancelled.
              extension.waitForRelatedChanges(pi, myProject);
              pi.checkCanceled();
            }
          }
          finally {
            // Reset in finally so a failed, cancelled or interrupted check does not block later
            // waits.
            myChecksRelatedChanges.set(false);
          }
        });


        boolean checkFailedByTimeout = false;
        try {
          // Blocks this background thread for at most CHECK_RELATED_CHANGES_TIMEOUT; on an
          // interrupt or an exception from an extension the result is only logged and the upload
          // still runs.
          checkFuture.get(CHECK_RELATED_CHANGES_TIMEOUT, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
          AutoUploadComponent.LOG.warn(e);
        }
        catch (ExecutionException e)   {
          AutoUploadComponent.LOG.error(e);
        }
        catch (TimeoutException e) {
          AutoUploadComponent.LOG.debug(e);
          checkFailedByTimeout = true;
          // cancel(true) interrupts the pooled thread; its finally block clears the running flag.
          checkFuture.cancel(true);
        }
        // A user cancel throws here, so nothing is uploaded and the queued changes remain.
        pi.checkCanceled();
        final boolean finalCheckFailedByTimeout = checkFailedByTimeout;

        // Moved to the dispatch thread because uploadCollectedChanges asserts it runs there.
        ApplicationManager.getApplication().invokeLater(() -> {
          if (myProject.isDisposed()) {
            return;
          }
          // A timeout is reported once per server console and once as a balloon, then the upload
          // proceeds anyway.
          if (finalCheckFailedByTimeout) {
            final String text = WDBundle.message("auto.upload.check.for.related.changes.took.too.much.time.and.was.cancelled");
            for (AutoUploader uploader : myUploaders) {
              FileTransferToolWindow.printWithTimestamp(myProject, uploader.getServer(), text,
                                                        ConsoleViewContentType.NORMAL_OUTPUT,
                                                        PublishConfig.TraceLevel.ERRORS);
            }
            DeploymentNotifier.notifyWithBalloon(null, text, NotificationType.WARNING, null, 
                                                 myProject, FileTransferToolWindow.ID_PROVIDER);
          }
          uploadCollectedChanges(target);
        });
      }
    };
    task.queue();
  }

  /**
   * Uploads collected changes
   * @param filteringFile Upload changes only to specified file. Or upload all changes if it's null.
   */
  private void uploadCollectedChanges(@Nullable VirtualFile filteringFile) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    FileListenerImpl listener = this;
    
    // Shared by all records of one flush so a file's content or creation is forwarded at most
    // once; delete, rename and move records take entries out so a later change under that name is
    // sent again.
    Set<VirtualFile> justUploadedFiles = new HashSet<>();
    for (Iterator<? extends ChangeData> iterator = myChanges.iterator(); iterator.hasNext(); ) {
      ChangeData next = iterator.next();
      // Records for other files stay queued; with content changes for a and b queued and filter a,
      // only a is replayed and removed, b waits for the next flush.
      if (filteringFile != null && !next.affects(filteringFile)) continue; 
      
      next.apply(listener, justUploadedFiles);
      // Removed only after apply returns, so a record whose apply throws stays in the queue.
      iterator.remove();
    }
  }
  
  /**
   * A second call while subscribed does nothing; the disposable scopes the subscription to this
   * listener.
   */
  public void registerActionListener() {
    Disposable disposable = myActionListenerDisposable;
    if (disposable == null) {
      disposable = Disposer.newDisposable();
      myActionListenerDisposable = disposable;
      Topics.subscribe(AnActionListener.TOPIC, disposable, this);
    }
  }

  /**
   * After disposal, registerActionListener creates a fresh disposable and subscribes again.
   */
  public void unregisterActionListener() {
    Disposable disposable = myActionListenerDisposable;
    if (disposable != null) {
      myActionListenerDisposable = null;
      Disposer.dispose(disposable);
    }
  }

  /**
   * Hook for subclasses; this base version mutes nothing, so every event passes.
   */
  protected boolean isMuted(@NotNull VirtualFile virtualFile) {
    return false;
  }

  protected boolean isMuted(@NotNull VirtualFile parent, @NotNull String fileName) {
    return false;
  }
  
  /**
   * A queued event: apply forwards it through the matching handle method and updates the shared
   * set, affects tells whether it concerns the file of a single-document save.
   */
  private interface ChangeData {
    void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles);

    boolean affects(@NotNull VirtualFile file);
  }

  static class ContentChangeData implements ChangeData {
    private final VirtualFileEvent myEvent;

    ContentChangeData(VirtualFileEvent event) {
      myEvent = event;
    }

    public void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles) {
      if (justUploadedFiles.contains(myEvent.getFile())) return; // do not upload twice
      listener.handleContentChangedEvent(myEvent);
      // Recorded so later content or creation records for the same file in this flush are skipped.
      justUploadedFiles.add(myEvent.getFile());
    }

    @Override
    public boolean affects(@NotNull VirtualFile file) {
      return myEvent.getFile().equals(file);
    }
  }

  static class PropertyChangedData implements ChangeData {
    private final VirtualFilePropertyEvent myEvent;
    private final boolean mySourceMuted;
    private final boolean myTargetMuted;

    PropertyChangedData(VirtualFilePropertyEvent event, boolean sourceMuted, boolean targetMuted) {
      myEvent = event;
      mySourceMuted = sourceMuted;
      myTargetMuted = targetMuted;
    }

    public void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles) {
      // After forwarding, at most the first just-uploaded file with the old or new name under the
      // event's parent is removed, so a later change to it is forwarded again.
      listener.handlePropertyChangeEvent(myEvent, mySourceMuted, myTargetMuted);
      VirtualFile deletedFile = null;
      for (VirtualFile file : justUploadedFiles) {
        if ((file.getName().equals(myEvent.getOldValue()) 
            || file.getName().equals(myEvent.getNewValue())) && file.getParent().equals(myEvent.getParent())) {
          deletedFile = file;
          break;
        }
      }
      if (deletedFile != null) {
        justUploadedFiles.remove(deletedFile);
      }
    }

    @Override
    public boolean affects(@NotNull VirtualFile file) {
      // Compares with the event's file, the same file object that now has the new name.
      return myEvent.getFile().equals(file);
    }
  }

  static class FileCreatedData implements ChangeData {
    private final VirtualFileEvent myEvent;

    FileCreatedData(VirtualFileEvent event) {
      myEvent = event;
    }

    public void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles) {
      if (justUploadedFiles.contains(myEvent.getFile())) return; // do not upload twice
      listener.handleFileCreatedEvent(myEvent);
      justUploadedFiles.add(myEvent.getFile());
    }

    @Override
    public boolean affects(@NotNull VirtualFile file) {
      return myEvent.getFile().equals(file);
    }
  }

  static class FileDeletedData implements ChangeData {
    private final VirtualFileEvent myEvent;

    FileDeletedData(VirtualFileEvent event) {
      myEvent = event;
    }

    public void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles) {
      // Removed first, so a later re-creation or edit of this file within the same flush is
      // forwarded again.
      justUploadedFiles.remove(myEvent.getFile());
      listener.handleFileDeletedEvent(myEvent);
    }

    @Override
    public boolean affects(@NotNull VirtualFile file) {
      return myEvent.getFile().equals(file);
    }
  }

  static class FileMovedData implements ChangeData {
    private final VirtualFileMoveEvent myEvent;
    private final boolean mySourceMuted;
    private final boolean myTargetMuted;

    FileMovedData(VirtualFileMoveEvent event, boolean sourceMuted, boolean targetMuted) {
      myEvent = event;
      mySourceMuted = sourceMuted;
      myTargetMuted = targetMuted;
    }

    public void apply(FileListenerImpl listener, Set<VirtualFile> justUploadedFiles) {
      listener.handleFileMovedEvent(myEvent, mySourceMuted, myTargetMuted);
      VirtualFile deletedFile = null;
      for (VirtualFile file : justUploadedFiles) {
        // Matches by file name under the old parent only; at most the first match is removed.
        if (file.getName().equals(myEvent.getFileName()) && file.getParent().equals(myEvent.getOldParent())) {
          deletedFile = file;
          break;
        }
      }
      if (deletedFile != null) {
        justUploadedFiles.remove(deletedFile);
      }
    }

    @Override
    public boolean affects(@NotNull VirtualFile file) {
      return myEvent.getFile().equals(file);
    }
  }
}
