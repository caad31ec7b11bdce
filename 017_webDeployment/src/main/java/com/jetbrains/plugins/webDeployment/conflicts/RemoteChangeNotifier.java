/*
 * Shows per-editor banners when the remote copy of an open local file has changed on the default
 * deployment server or group. Selection changes and deployment-config events feed
 * updateNotifications, which on the event dispatch thread starts one cancellable background task
 * per open file. Each task asks getNotificationCreator per server for a Delete, TooLargeFile,
 * Update or Cancel panel creator, then updateNotificationForAllEditors swaps the stacked panels
 * into every editor of the file. A per-file version number under LOCK makes only the newest
 * check's result visible. A shared failure counter limits error balloons and triggers one warning
 * after ten failures in a row.
 */
package com.jetbrains.plugins.webDeployment.conflicts;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.SmartList;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.CustomFileSystemException;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTrackerBase;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.FileTransferUtil;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.PublishOptionsConfigurable;
import com.jetbrains.plugins.webDeployment.ui.auth.AuthHelper;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import org.apache.commons.vfs2.FileContent;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteChangeNotifier implements ProjectComponent {
  private final static Logger LOG = Logger.getInstance(RemoteChangeNotifier.class);
  /**
   * Holds the container panel currently added to an editor's top area, so the next update can
   * remove exactly that component.
   */
  private final static Key<JPanel> PANEL_KEY = Key.create("remoteFilesConflictsPanel");
  /**
   * Per-file counter bumped each time a check starts, so a result from an older check can be
   * recognised and dropped.
   */
  private final static Key<Integer> VERSION_KEY = Key.create("remoteFilesConflictsVersion");
  @NonNls private static final String REMOTE_FILES_MERGING_TOOL_WINDOW_GROUP = "Remote files merging";

  public static RemoteChangeNotifier getInstance(@NotNull Project project) {
    return project.getComponent(RemoteChangeNotifier.class);
  }

  @NotNull
  private final Project myProject;
  /**
   * Local files already checked on their first selection; a file is checked again only after all
   * its editors close and it is selected anew.
   */
  private final Set<VirtualFile> myOpenFiles = new HashSet<>();
  /**
   * Number of consecutive failed checks across all files and servers; any check that gets past its
   * connection and IO steps resets it to zero.
   */
  private final AtomicInteger myFailureReported = new AtomicInteger(0);
  /**
   * Guards the version counters and the add/remove of editor panels, since background task
   * callbacks and the dispatch thread both reach them.
   */
  private final Object LOCK = new Object();

  protected RemoteChangeNotifier(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public void projectOpened() {
    // The bus connection is made here, so no listener is active before the project opens.
    final MessageBusConnection connection = myProject.getMessageBus().connect();
    //noinspection SSBasedInspection
    connection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
      @Override
      public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        // The file stays in myOpenFiles while any editor still shows it, so switching between
        // split editors does not re-trigger a check.
        if (PublishConfig.getInstance(myProject).isNotifyRemoteChanges() &&
            source.getAllEditors(file).length == 0) {
          //just all editors are closed
          myOpenFiles.remove(file);
        }
      }

      @Override
      public void selectionChanged(@NotNull FileEditorManagerEvent event) {
        if (PublishConfig.getInstance(myProject).isNotifyRemoteChanges()) {
          final VirtualFile newFile = event.getNewFile();
          if (newFile == null) {
            return;
          }
          if (!newFile.isInLocalFileSystem()) {
            return;
          }
          // Set.add returns false for a file already present, which limits the remote check to the
          // first selection after the file is opened.
          if (myOpenFiles.add(newFile)) { //check only the first time the file gets selected
            updateNotifications(newFile);
          }
        }
      }
    });
    //noinspection SSBasedInspection
    connection.subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
      @Override
      public void deploymentConfigChanged() {
        update();
      }

      @Override
      public void optionsChanged() {
        update();
      }

      @Override
      public void excludedPathsChanged() {
        update();
      }

      // Every open file is rechecked because a config change can add, remove or redirect servers,
      // mappings or exclusions; clearing myOpenFiles when notifications are off makes the next
      // selection after re-enabling check again.
      private void update() {
        for (VirtualFile file : FileEditorManager.getInstance(myProject).getOpenFiles()) {
          updateNotifications(file);
        }
        if (!PublishConfig.getInstance(myProject).isNotifyRemoteChanges()) {
          myOpenFiles.clear();
        }
      }
    });
  }

  /**
   * Maps a changed remote item back to local files: the nearest mapping gives the local
   * counterpart of the item itself, and the child mappings cover local roots whose remote path
   * lies under the item, so a remote directory refresh reaches every open file it affects.
   */
  public void updateNotificationsForRemoteItem(@NotNull final FileObject fileObject,
                                               final PublishConfig config,
                                               final Deployable serverConfig) throws FileSystemException {
    if (!serverIsUnderNotifications(serverConfig, config)) return;
    final Pair<DeploymentPathMapping, Boolean> mappingPair = config.getNearestMappingDeploy2Local(fileObject, false, serverConfig);
    if (mappingPair.first != null) {
      FileObject parentLocal = mappingPair.first.mapToLocalFile(fileObject, serverConfig);
      updateNotificationsForLocalItem(parentLocal);
    }
    
    Pair<List<DeploymentPathMapping>, Boolean> mappingCollectionPair = config.getChildMappingsDeploy2Local(fileObject, serverConfig);
    for (DeploymentPathMapping mapping : mappingCollectionPair.first) {
      //remote path is a parent for local from mapping
      FileObject localRoot = DeploymentPathUtils.getLocalFile(mapping.getLocalPath());
      if (localRoot != null) updateNotificationsForLocalItem(localRoot);
    }
  }

  public void updateNotificationsForLocalItem(@NotNull FileObject fileObject, @NotNull final ExecutionContext context)
    throws FileSystemException {
    // Notifications are only refreshed when the context's server is the default server or a member
    // of the default group.
    if (!serverIsUnderNotifications(context.getServer(), context.getConfig())) return;
    updateNotificationsForLocalItem(fileObject);
  }

  /**
   * Accepts a server only if notifications are enabled and it matches by name either the default
   * server or, when the default is a group, one of the group's servers; no default at all means no
   * notifications.
   */
  private static boolean serverIsUnderNotifications(@NotNull Deployable server, @NotNull PublishConfig publishConfig) {
    if (!publishConfig.isNotifyRemoteChanges()) return false;
    Pair<WebServerGroupingWrap, WebServerConfig> defaultEntity = publishConfig.findDefaultServerOrGroup();
    if (defaultEntity == null) return false;
    if (defaultEntity.second != null) {
      return StringUtil.equals(server.getName(), defaultEntity.second.getName());
    }
    for (WebServerConfig otherServer : defaultEntity.first.getServers()) {
      if (StringUtil.equals(server.getName(), otherServer.getName())) {
        return true;
      }
    }
    return false;
  }

  private void updateNotificationsForLocalItem(@NotNull FileObject fileObject) throws FileSystemException {
    // A FileObject with no matching file in the IDE's virtual file system is ignored.
    VirtualFile localFile = VfsUtil.findFileByURL(fileObject.getURL());
    if (localFile != null) {
      updateNotifications(localFile);
    }
  }

  public void updateNotifications(@NotNull VirtualFile file,
                                  @NotNull PublishConfig publishConfig,
                                  @NotNull Deployable server) {
    if (!serverIsUnderNotifications(server, publishConfig)) return;
    updateNotifications(file);
  }

  /**
   * Runs the actual scheduling on the dispatch thread, posting it with invokeLater from other
   * threads, since editor state is read there.
   */
  private void updateNotifications(@NotNull final VirtualFile file) {
    Runnable runnable = () -> {
      if (myProject.isDisposed()) return;
      // Only valid default servers that need transfer are checked; with none, no tasks start and
      // existing panels are left as they are.
      final List<WebServerConfig> servers = PublishConfig.getInstance(myProject).findValidDefaultTransferableServers();
      if (servers.isEmpty()) {
        return;
      }
      final List<Deployable> deployables = servers.stream().map(s -> Deployable.create(s)).collect(Collectors.toList());
      final List<VirtualFile> files = new ArrayList<>();
      // For a directory, every open file under it (not only direct children) is queued, because a
      // change on a directory mapping can touch any of them.
      if (file.isDirectory()) {
        //make sure that all open files under the directory will be checked
        for (VirtualFile virtualFile : FileEditorManager.getInstance(myProject).getOpenFiles()) {
          if (!VfsUtilCore.isAncestor(file, virtualFile, false)) continue;
          files.add(virtualFile);
        }
      }
      else {
        //check the file only if it is still open
        if (FileEditorManager.getInstance(myProject).isFileOpen(file)) {
          files.add(file);
        }
      }
      for (final VirtualFile currentFile : files) {
        final String title = WDBundle.message("progress.title.for.change.notifier", currentFile.getPresentableName());
        // The version is taken before the task starts, so a later call for the same file gets a
        // higher number and this task's result will be discarded if it finishes later.
        final int version = incAndGetNotificationVersion(currentFile);
        ProgressManager.getInstance().run(new Task.Backgroundable(myProject, title, true) {
          // Collects one creator per server that reported something; servers with no change, or
          // skipped, add nothing.
          private final List myCreators = new SmartList();
          // How many deployables were checked to the end before a cancel.
          private int myChecked;

          @Override
          public void run(@NotNull ProgressIndicator pi) {
            // The loop goes through every deployable even after a cancel, but myChecked stops
            // growing at the first canceled one, so it counts a prefix of the list.
            for (Deployable deployable : deployables) {
              final RemoteChangeNotificationPanelCreator creator
                = getNotificationCreator(currentFile, pi, deployable);
              if (creator != null) myCreators.add(creator);
              if (!pi.isCanceled()) myChecked++;
            }
          }

          @Override
          public void onCancel() {
            if (myProject.isDisposed()) return;
            // for canceled task myCreators contain some panel creators, but not for all activated servers
            // so we will create Cancel panel creators for the servers not checked to the end
            for (int i = myChecked; i < deployables.size(); i++) {
              final Deployable deployable = deployables.get(i);
              myCreators.add(new RemoteChangeNotificationPanelCreator.Cancel(currentFile, myProject,
                                                                             PublishConfig.getInstance(myProject), deployable));
            }
            updateNotificationForAllEditors(currentFile, myCreators, version);
          }

          @Override
          public void onSuccess() {
            updateNotificationForAllEditors(currentFile, myCreators, version);
          }
        });
      }
    };
    if (!ApplicationManager.getApplication().isDispatchThread()) {
      ApplicationManager.getApplication().invokeLater(runnable);
    } else {
      runnable.run();
    }
  }

  /**
   * Builds one grid row per creator for each editor, calling createPanel separately per editor so
   * no Swing component is shared between editors; an empty creator list produces null, which
   * removes any old panel.
   */
  private void updateNotificationForAllEditors(@NotNull VirtualFile file,
                                               @NotNull List<RemoteChangeNotificationPanelCreator> creators,
                                               int version) {
    synchronized (LOCK) {
      // Example: checks 0 and 1 start for a file; if check 0 finishes last, 0 is less than the
      // current version 1, so its stale result is dropped; equal or newer versions are applied.
      if (version < getNotificationVersion(file) || myProject.isDisposed()) return;

      for (final FileEditor editor : FileEditorManager.getInstance(myProject).getAllEditors(file)) {
        JPanel mainPanel = null;

        if (!creators.isEmpty()) {
          mainPanel = new JPanel(new GridLayoutManager(creators.size(), 1));
          Color color = null;
          for (int i = 0; i < creators.size(); i++) {
            final GridConstraints constraints = new GridConstraints();
            constraints.setRow(i);
            constraints.setAnchor(GridConstraints.ANCHOR_WEST);
            constraints.setFill(GridConstraints.FILL_HORIZONTAL);
            final EditorNotificationPanel panel = creators.get(i).createPanel(editor);
            // The container takes the first panel's background so the gaps around stacked panels
            // blend with them.
            if (color == null) {
              color = panel.getBackground();
            }
            mainPanel.add(panel, constraints);
          }
          mainPanel.setBackground(color);
        }

        updateNotificationForTheEditor(editor, mainPanel);
      }
    }
  }

  /**
   * The first call for a file yields 0; each later call yields the previous value plus one, read
   * and written under LOCK so concurrent starts get distinct numbers.
   */
  private int incAndGetNotificationVersion(final VirtualFile file) {
    synchronized (LOCK) {
      Integer version = file.getUserData(VERSION_KEY);
      //noinspection AutoUnboxing
      version = version == null ? 0 : version + 1;
      file.putUserData(VERSION_KEY, version);
      return version;
    }
  }

  /**
   * A file never checked reads as version 0, which is also stored so later increments start from
   * it.
   */
  private int getNotificationVersion(final VirtualFile file) {
    synchronized (LOCK) {
      Integer version = file.getUserData(VERSION_KEY);
      if (version == null) {
        version = 0;
        file.putUserData(VERSION_KEY, version);
      }
      return version;
    }
  }

  public void hideNotification(@NotNull FileEditor editor) {
    updateNotificationForTheEditor(editor, null);
  }

  /**
   * Keeps at most one panel per editor: the stored old panel is removed first, then the new one is
   * added and recorded, or the key is cleared when component is null.
   */
  private void updateNotificationForTheEditor(@NotNull FileEditor editor, @Nullable JPanel component) {
    synchronized (LOCK) {
      final JPanel old = editor.getUserData(PANEL_KEY);
      if (old != null) {
        LOG.debug("old " + old);
        FileEditorManager.getInstance(myProject).removeTopComponent(editor, old);
      }
      if (component != null) {
        LOG.debug("new " + component);
        FileEditorManager.getInstance(myProject).addTopComponent(editor, component);
        editor.putUserData(PANEL_KEY, component);
      }
      else {
        editor.putUserData(PANEL_KEY, null);
      }
    }
  }

  /**
   * Returns null when there is nothing to show: notifications off, server not needing transfer or
   * failing fast validation, no mapping, remote path excluded, missing credentials, an unchanged
   * file, a cancel or a failure.
   */
  @Nullable
  private RemoteChangeNotificationPanelCreator getNotificationCreator(@NotNull final VirtualFile file,
                                                                      @NotNull final ProgressIndicator pi,
                                                                      @NotNull Deployable serverConfig) {
    if (!PublishConfig.getInstance(myProject).isNotifyRemoteChanges()) {
      return null;
    }
    // With assertions enabled, reaching this point while notifications are on but the prompt mode
    // is NONE fails, since the comparisons below accept only timestamp or content checks.
    assert PublishConfig.getInstance(myProject).getPromptOnRemoteOverwrite() != PublishConfig.PromptOnRemoteOverwrite.NONE;

    if (!(serverConfig.needsTransfer() && serverConfig.validateFastInternal() == null)) {
      return null;
    }

    // The base revision is the last known remote state for this path and server; it may be null if
    // none was ever stored.
    final DeploymentRevisionTracker.Revision revision = ProjectDeploymentRevisionTracker.getInstance(myProject).getBaseRevision(file.getPath(), serverConfig);
    final Pair<DeploymentPathMapping,Boolean> pair = PublishConfig.getInstance(myProject)
      .getNearestMappingForLocal(file.getPath(), false, true, false, serverConfig);
    final DeploymentPathMapping mapping = pair.first;
    if (mapping == null) {
      return null;
    }
    final WebServerConfig.RemotePath remotePath = mapping.mapToDeployPath(file.getPath(), serverConfig);
    // Only remote exclusions are checked here, because the question is whether the remote
    // counterpart is excluded from this server.
    for (final ExcludedPath path : PublishConfig.getInstance(myProject).getExcludedPaths(serverConfig.getId())) {
      if (!path.isLocal() && path.isParentForRemotePath(remotePath, serverConfig)) {
        return null;
      }
    }

    // Stops before opening a connection if credentials are still missing for this server.
    if (!AuthHelper.ensureAuthSpecified(serverConfig, myProject)) {
      return null;
    }

    final Ref<RemoteChangeNotificationPanelCreator> resultRef = new Ref<>();
    final Ref<IOException> exceptionRef = new Ref<>();
    RemoteConnection connection = null;
    try {
      connection = RemoteConnectionManager.getInstance().openConnection(ConnectionOwnerFactory.createConnectionOwner(myProject),
                                                                        WDBundle.message("browse.0", remotePath.path),
                                                                        serverConfig, FileTransferConfig.Origin.Default,
                                                                        null, pi);
      final RemoteConnection finalConnection = connection;
      // IO failures inside the server operation are stored in exceptionRef instead of escaping, so
      // they are reported after the connection is released in the finally block.
      connection.executeServerOperation((ThrowableRunnable)() -> {
        final FileObject remoteFile = PublishUtils.findFile(finalConnection, remotePath, serverConfig);
        if (remoteFile != null) {
          // Refreshing the file and its parent drops cached remote state, so a deletion or new
          // content made since the last lookup is seen.
          remoteFile.refresh();
          final FileObject parent = remoteFile.getParent();
          if (parent != null) parent.refresh();
        }
        if (pi.isCanceled()) return;

        try {
          // A remote file that is gone yields a Delete panel before any size or content check.
          if (remoteFile == null || !remoteFile.exists()) {
            resultRef.set(new RemoteChangeNotificationPanelCreator.Delete(file, serverConfig, myProject));
            return;
          }
          if (pi.isCanceled()) return;
          // Files above the revision tracker's size limit are not compared at all; a TooLargeFile
          // panel is shown instead.
          if (remoteFile.getContent().getSize() > DeploymentRevisionTrackerBase.MAX_FILE_SIZE) {
            resultRef.set(new RemoteChangeNotificationPanelCreator.TooLargeFile(file, serverConfig, myProject, remoteFile, mapping));
            return;
          }
          if (pi.isCanceled() || myProject.isDisposed()) return;
          final boolean changed = isRemoteFileChangedAndLocalFileDifferentFromRemote(myProject, remoteFile, file, serverConfig, revision,
                       PublishConfig.getInstance(myProject).getPromptOnRemoteOverwrite(), pi);
          if (LOG.isDebugEnabled()) {
            LOG.debug("Changed: " + changed + "; file: " + remoteFile.getName().getPath());
          }
          if (!changed) {
            return;
          }
          // An Update panel is offered only when the remote copy moved away from the base and also
          // differs from the local file.
          resultRef.set(new RemoteChangeNotificationPanelCreator.Update(file, serverConfig, PublishConfig.getInstance(myProject), revision,
                                                                        myProject));
        }
        catch (IOException e) {
          exceptionRef.set(e);
        }
      }, pi);
    }
    catch (FileSystemException e) {
      // The counter rises by one per failure; only the first failure in a row gets a balloon,
      // later ones go to the console only.
      int reports = myFailureReported.incrementAndGet();
      showErrorMessage(
        WDBundle.message("operation.failed", WDBundle.message("error.message.remote.file.0.loading", remotePath),
                         StringUtil.decapitalize(PublishUtils.getMessage(e, true))),
                       serverConfig, myProject, PublishConfig.getInstance(myProject), reports == 1);
      complainOnFailures(reports, myProject, serverConfig, StringUtil.decapitalize(PublishUtils.getMessage(e, true)));
      // If the failure came from authentication, the login dialog is offered for this server.
      PublishUtils.showLoginDialogAfterAuthFail(e, serverConfig);
      return null;
    }
    finally {
      if (connection != null) {
        connection.release();
      }
    }
    if (! exceptionRef.isNull()) {
      final IOException e = exceptionRef.get();
      LOG.warn(e);
      int reports = myFailureReported.incrementAndGet();
      showErrorMessage(
        WDBundle.message("failed.to.check.remote.file.0", remotePath.path, StringUtil.decapitalize(PublishUtils.getMessage(e, true))),
        serverConfig, myProject, PublishConfig.getInstance(myProject), reports == 1);
      complainOnFailures(reports, myProject, serverConfig, StringUtil.decapitalize(PublishUtils.getMessage(e, true)));
      return null;
    }

    // Reached only after the connection step and the stored-exception check pass, so a run of
    // failures is ended by the first check that gets this far.
    myFailureReported.set(0);

    return resultRef.get();
  }

  /**
   * With no base revision the answer is simply whether local and remote differ. With a base, a
   * remote copy equal to it means no change; otherwise the remote changed, yet it is reported only
   * if it also differs from local, so identical edits on both sides are not flagged.
   */
  private static boolean isRemoteFileChangedAndLocalFileDifferentFromRemote(@NotNull Project project,
                                                                            @NotNull FileObject remoteFile,
                                                                            @NotNull VirtualFile local,
                                                                            Deployable serverConfig,
                                                                            @Nullable DeploymentRevisionTracker.Revision baseRevision,
                                                                            PublishConfig.PromptOnRemoteOverwrite promptOnRemoteOverwrite,
                                                                            @Nullable ProgressIndicator pi) throws IOException {
    if (baseRevision == null) {
      final boolean result = !compareFilesAndCreateRevisionIfEqual(project, remoteFile, local, serverConfig, promptOnRemoteOverwrite, pi);
      return result;
    }
    final boolean remoteFileUnchanged =
      isFileEqualToRevision(remoteFile, serverConfig, baseRevision, promptOnRemoteOverwrite, pi);

    if (remoteFileUnchanged) {
      return false;
    }

    final boolean result = !compareFilesAndCreateRevisionIfEqual(project, remoteFile, local, serverConfig, promptOnRemoteOverwrite, pi);

    return result;
  }

  /**
   * @return true if remote file is equal to local, false otherwise
   */
  private static boolean compareFilesAndCreateRevisionIfEqual(Project project, FileObject remoteFile, VirtualFile local, Deployable serverConfig,
                                                              PublishConfig.PromptOnRemoteOverwrite promptOnRemoteOverwrite, @Nullable ProgressIndicator pi)
    throws IOException {
    // Returns false (treated as different) when the local path cannot be resolved; on equality a
    // new base revision is stored from the local bytes with the remote timestamp.
    final FileObject localFile = DeploymentPathUtils.getLocalFile(local.getPath());
    if (localFile != null) {
      final FileContent remoteFileContent = remoteFile.getContent();
      final FileContent localFileContent = localFile.getContent();
      if (promptOnRemoteOverwrite == PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP) {
        final boolean accurateTimestamp = serverConfig.getAccurateTimestamps() != AdvancedOptionsConfig.AccurateTimestamps.NEVER;
        final long currentRemoteTimestamp = remoteFileContent.getLastModifiedTime();
        final long currentLocalTimestamp = localFileContent.getLastModifiedTime();
        // The tolerance passed is the sum of both file systems' last-modified accuracies; sizes
        // must also match for the files to count as equal.
        final boolean equal = TransferOperation.areTimestampsEqual(currentLocalTimestamp, currentRemoteTimestamp,
                                                                   localFile.getFileSystem().getLastModTimeAccuracy() +
                                                                   remoteFile.getFileSystem().getLastModTimeAccuracy()) &&
                              localFileContent.getSize() == remoteFileContent.getSize();
        if (equal) {
          createRevision(project, local.getPath(), getContent(localFile, pi, true), currentRemoteTimestamp, serverConfig);
        }
        return equal;
      }
      else if (promptOnRemoteOverwrite == PublishConfig.PromptOnRemoteOverwrite.CHECK_CONTENT) {
        // A size mismatch decides the result without reading either file.
        if (remoteFileContent.getSize() != localFileContent.getSize()) {
          return false;
        }
        final byte[] remoteContent = getContent(remoteFile, pi, false);
        final byte[] localContent = getContent(localFile, pi, true);
        final boolean equal = Arrays.equals(remoteContent, localContent);
        if (equal) {
          final boolean accurateTimestamp = serverConfig.getAccurateTimestamps() != AdvancedOptionsConfig.AccurateTimestamps.NEVER;
          final long currentRemoteTimestamp = remoteFileContent.getLastModifiedTime();
          createRevision(project, local.getPath(), localContent, currentRemoteTimestamp, serverConfig);
        }
        return equal;
      }
      else throw new IllegalStateException("PublishConfig.PromptOnRemoteOverwrite.NONE is not expected here");
    }
    return false;
  }

  /**
   * Read failures are logged and rethrown as CustomFileSystemException with a message that names
   * the file and says whether it was the local or remote copy.
   */
  public static byte[] getContent(final FileObject file, final ProgressIndicator pi, final boolean isLocal) throws CustomFileSystemException {
    try {
      return FileTransferUtil.getContent(file, pi);
    }
    catch (IOException e) {
      LOG.warn(e);
      throw new CustomFileSystemException(WDBundle.message(isLocal ? "failed.to.load.local.file.0.content" : "failed.to.load.remote.file.0.content", file.getName().getPath()));
    }
  }

  /**
   * Stores a base revision for the path and server; content above the size limit is logged and
   * skipped, and a disposed project stores nothing.
   */
  public static void createRevision(@NotNull Project project, String path, @NotNull byte[] content, long timestamp, @NotNull Deployable server)
    throws IOException {
    if (content.length > DeploymentRevisionTrackerBase.MAX_FILE_SIZE) {
      LOG.warn("File " + path + "  is larger than " + DeploymentRevisionTrackerBase.MAX_FILE_SIZE + " bytes, its base revision will not be stored");
      return;
    }
    if (project.isDisposed()) {
      return;
    }
    LOG.debug("Creating revision for '" + path + "' from RemoteChangeNotifier");
    DeploymentRevisionTracker tracker = ProjectDeploymentRevisionTracker.getInstance(project);
    // The revision is built lazily by the tracker from the given timestamp and bytes.
    ThrowableComputable<DeploymentRevisionTracker.Revision, IOException> revisionFactory =
      () -> new DeploymentRevisionTracker.Revision(timestamp, content);
    // A clone of the server is passed so the tracker keeps its own copy of the server object.
    tracker.putBaseRevision(path, server.clone(), revisionFactory);
  }

  /**
   * A missing source counts as changed only if a base revision existed; a present source with no
   * base always counts as changed; otherwise it is changed when it no longer matches the revision.
   */
  public static boolean isFileChanged(@Nullable FileObject source, Deployable serverConfig,
                                      @Nullable DeploymentRevisionTracker.Revision baseRevision,
                                      PublishConfig.PromptOnRemoteOverwrite promptOnRemoteOverwrite,
                                      @Nullable ProgressIndicator pi) throws IOException {
    if (source == null || !source.exists()) {
      return baseRevision != null;
    }
    if (baseRevision == null) {
      return true;
    }
    return !isFileEqualToRevision(source, serverConfig, baseRevision, promptOnRemoteOverwrite, pi);
  }

  /**
   * Takes server, prompt mode and progress indicator from the execution context and delegates to
   * the private overload.
   */
  public static boolean isFileEqualToRevision(FileObject source, DeploymentRevisionTracker.Revision baseRevision,
                                              ExecutionContext context) throws IOException {
    return isFileEqualToRevision(source, context.getServer(), baseRevision, context.getConfig().getPromptOnRemoteOverwrite(),
                                 context.getProgressIndicator());
  }

  /**
   * Timestamp mode compares the revision's timestamp with the current one using the source file
   * system's accuracy and requires the size to equal the stored content length; every other mode
   * compares the full bytes with the stored content.
   */
  private static boolean isFileEqualToRevision(FileObject source, Deployable serverConfig,
                                               DeploymentRevisionTracker.Revision baseRevision,
                                               PublishConfig.PromptOnRemoteOverwrite promptOnRemoteOverwrite,
                                               @Nullable ProgressIndicator pi) throws IOException {
    LOG.debug("source " + source.getName().getPath());
    if (promptOnRemoteOverwrite == PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP) {
      final boolean accurateTimestamp = serverConfig.getAccurateTimestamps() != AdvancedOptionsConfig.AccurateTimestamps.NEVER;
      final long currentRemoteTimestamp = source.getContent().getLastModifiedTime();
      LOG.debug("Timestamps\n local: " + source.getFileSystem().getLastModTimeAccuracy() + "\nremote: " + currentRemoteTimestamp +
        "\n revision: " + baseRevision.timestamp);

      return TransferOperation.areTimestampsEqual(baseRevision.timestamp, currentRemoteTimestamp,
                                                  source.getFileSystem().getLastModTimeAccuracy()) &&
             source.getContent().getSize() == baseRevision.content.length;
    }
    else {
      final Charset charset = Charset.forName("UTF-8");
      LOG.debug("Content\n local: " + new String(FileTransferUtil.getContent(source, pi), charset) +
              "\n revision: " + new String(baseRevision.content, charset));
      return Arrays.equals(baseRevision.content, FileTransferUtil.getContent(source, pi));
    }
  }

  /**
   * Every error goes to the file transfer console at the configured trace level; the balloon
   * appears only when showBalloon is set.
   */
  private static void showErrorMessage(final String message,
                                       Deployable serverConfig, Project project,
                                       PublishConfig config, boolean showBalloon) {
    if (project.isDisposed()) return;
    FileTransferToolWindow.printWithTimestamp(project, serverConfig, message, ConsoleViewContentType.ERROR_OUTPUT, config.getTraceLevel());
    if (showBalloon) {
      NotificationGroup.toolWindowGroup(REMOTE_FILES_MERGING_TOOL_WINDOW_GROUP,
                                        "File Transfer").createNotification(message, MessageType.ERROR).notify(project);
    }
  }
  
  /**
   * Acts only when the count is exactly ten, so one warning is shown per run of failures; its link
   * opens the deployment options where auto notification can be turned off.
   */
  private static void complainOnFailures(int number, final Project project, Deployable serverConfig, final String failure) {
    if (number == 10) {
      if (project.isDisposed()) return;
      final NotificationListener listener = new NotificationListener() {
        @Override
        public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
          if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            ShowSettingsUtil.getInstance().editConfigurable(project, new PublishOptionsConfigurable(project));
          }
        }
      };
      DeploymentNotifier.notifyWithBalloon(WDBundle
                                             .message("constantly.fail.to.connect.to.server.0.maybe.configure.turn.off.auto.notification",
                                                      serverConfig.getName()), failure, NotificationType.WARNING, listener, project,
                               FileTransferToolWindow.ID_PROVIDER);
    }
  }
}
