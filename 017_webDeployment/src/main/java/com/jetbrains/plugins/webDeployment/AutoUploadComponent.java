package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.autoupload.FileListenerImpl;
import com.jetbrains.plugins.webDeployment.autoupload.MuteFilter;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-project component that keeps one file listener registered on the local file system while
 * auto-upload applies, and lets callers suppress uploads for paths they change themselves.
 */
public class AutoUploadComponent implements ProjectComponent{
  public static final Logger LOG = Logger.getInstance(AutoUploadComponent.class);
  private final Project myProject;
  private FileListenerImpl myListener;
  /**
   * Concurrent map because the listener reads filters while callers add and remove them; keys
   * compare by identity, so each mutePaths() call gets its own entry.
   */
  private final Map<MuteLock, MuteFilter> myMutedPaths = new ConcurrentHashMap<>();

  protected AutoUploadComponent(Project project) {
    myProject = project;
  }

  public static AutoUploadComponent getInstance(@NotNull Project project) {
    return project.getComponent(AutoUploadComponent.class);
  }

  @Override
  public void initComponent() {
    myProject.getMessageBus().connect(myProject).subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {

      @Override
      public void deploymentConfigChanged() {
        addOrRemoveListener();
      }

      @Override
      public void optionsChanged() {
        addOrRemoveListener();
      }

      @Override
      public void excludedPathsChanged() {
        addOrRemoveListener();
      }
    });
  }

  @Override
  public void projectOpened() {
    addOrRemoveListener();
  }

  @Override
  public void projectClosed() {
    addOrRemoveListener();
  }

  /**
   * Called on every config change and on open/close, so it must be idempotent: it creates, updates
   * or tears down the single listener as needed.
   */
  public void addOrRemoveListener() {
    // Works on a clone, so the listener keeps a fixed snapshot until the next call passes a fresh
    // one.
    PublishConfig publishConfig = PublishConfig.getInstance(myProject).clone();
    List<WebServerConfig> defaultServers = Collections.emptyList();
    // listen only for opened and undisposed project
    boolean shouldBeListening = myProject.isOpen() && !myProject.isDisposed()
                                // with non-'never' state
                                && publishConfig.getAutoUploadState() != PublishConfig.AutoUploadState.NEVER;
    if (shouldBeListening) {
      // and with at least one valid default server
      defaultServers = publishConfig.findValidDefaultTransferableServers();
      // An empty list of valid default servers turns listening off even when the auto-upload state
      // allows it.
      shouldBeListening = !defaultServers.isEmpty();
    }

    if (shouldBeListening) {
      // Only one listener is ever registered; later calls just swap configs to avoid duplicate
      // events.
      if (myListener == null) {
        LocalFileSystem.getInstance().addVirtualFileListener(
          myListener = new FileListenerImpl(myProject, publishConfig, defaultServers){

            @Override
            protected boolean isMuted(@NotNull final VirtualFile virtualFile) {
              return AutoUploadComponent.this.isMuted(virtualFile);
            }

            @Override
            protected boolean isMuted(@NotNull VirtualFile parent, @NotNull String fileName) {
              return AutoUploadComponent.this.isMuted(parent, fileName);
            }
          }
        );
      } else {
        myListener.setConfigs(publishConfig, defaultServers);
      }

      // The save-action hook is toggled on every call so that switching away from ON_EXPLICIT_SAVE
      // drops it even while the listener stays.
      if (publishConfig.getAutoUploadState() == PublishConfig.AutoUploadState.ON_EXPLICIT_SAVE) {
        myListener.registerActionListener();
      } else {
        myListener.unregisterActionListener();
      }
    }
    else if (myListener != null) {
      // Teardown order: stop receiving file events first, then the action hook, then any upload in
      // progress, and clear the field so a later call re-creates it.
      LocalFileSystem.getInstance().removeVirtualFileListener(myListener);
      myListener.unregisterActionListener();
      myListener.stopUpload();
      myListener = null;
    }
  }

  /**
   * Mute path(s) for AutoUploader until unmutePaths() call with the returned MuteLock.
   * Unmuting must be done in finally block.
   *
   * @param filter for caller to determine muted paths.
   * @return the lock for unmutePaths() method to remove the locked filter.
   */
  @NotNull
  public MuteLock mutePaths(@NotNull MuteFilter filter) {
    MuteLock lock = new MuteLock();
    myMutedPaths.put(lock, filter);
    return lock;
  }

  /**
   * Unknown or already removed locks are ignored, so unmuting twice has no effect.
   */
  public void unmutePaths(@NotNull MuteLock lock) {
    myMutedPaths.remove(lock);
  }

  private boolean isMuted(@NotNull final VirtualFile virtualFile) {
    // A path counts as muted if any active filter matches; with no filters, nothing is muted.
    for (MuteFilter filter: myMutedPaths.values()) {
      if (filter.isMuted(virtualFile)) return true;
    }

    return false;
  }

  private boolean isMuted(@NotNull VirtualFile parent, @NotNull String fileName) {
    for (MuteFilter filter: myMutedPaths.values()) {
      if (filter.isMuted(parent, fileName)) return true;
    }

    return false;
  }

  /**
   * Mutes gets added via mutePaths() and removed via unmutePaths(). Specified runnable gets executed in write action
   *
   * @param muteFilter muting policy
   * @param runnable invoked in write action silently.
   */
  public static void executeWriteActionSilently(@Nullable Project project,
                                                @NotNull MuteFilter muteFilter,
                                                Runnable runnable) {
    final Application application = ApplicationManager.getApplication();
    // Throws when called off the dispatch thread, since the write action is started synchronously
    // here.
    application.assertIsDispatchThread();

    application.runWriteAction(() -> executeSilently(project, muteFilter, runnable));
  }

  private static void executeSilently(Project project, @NotNull MuteFilter muteFilter, Runnable runnable) {
    ApplicationManager.getApplication().assertWriteAccessAllowed();

    MuteLock lock = null;
    // With no project, or a disposed one, the runnable still runs, just without muting.
    if (project != null && !project.isDisposed()) {
      lock = getInstance(project).mutePaths(muteFilter);
    }

    try {
      runnable.run();
    } finally {
      // Skips unmuting on a disposed project because the component may be gone; the lock entry is
      // dropped with it.
      if (lock != null && !project.isDisposed()) {
        getInstance(project).unmutePaths(lock);
      }
    }
  }

  // must have 'code pointer' equality to be used as a key
  public static class MuteLock {}

  public static void saveDocumentsSilently(Project project, Change[] changes) {
    executeWriteActionSilently(
      project, MuteFilter.create(changes),
      () -> {
        FileDocumentManager mgr = FileDocumentManager.getInstance();
        for (Change change : changes) {
          final ContentRevision contentRevision = change.getAfterRevision();
          // Deleted files have no after-revision and are skipped.
          if (contentRevision != null) {
            final VirtualFile file = contentRevision.getFile().getVirtualFile();
            if (file != null && file.isValid()) {
              final Document document = mgr.getDocument(file);
              if (document != null) {
                mgr.saveDocument(document);
              }
            }
          }
        }
      }
    );
  }

  public static void saveDocumentsSilently(Project project, Collection<VirtualFile> roots) {
    executeWriteActionSilently(
      project, MuteFilter.create(roots),
      () -> {
        FileDocumentManager mgr = FileDocumentManager.getInstance();
        // Saves only unsaved documents whose file is one of the roots or lies under one
        // (non-strict ancestor check).
        for (Document document: mgr.getUnsavedDocuments()) {
          VirtualFile file = mgr.getFile(document);
          if (file != null && file.isValid()) {
            boolean save = false;
            for (VirtualFile root : roots) {
              if (VfsUtilCore.isAncestor(root, file, false)) {
                save = true;
                break;
              }
            }
            if (save) {
              mgr.saveDocument(document);
            }
          }
        }
      }
    );
  }
}
