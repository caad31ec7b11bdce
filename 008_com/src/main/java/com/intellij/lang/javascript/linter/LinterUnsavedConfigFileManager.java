/*
 * Keeps linter config files that have unsaved editor changes and writes them to disk once editing
 * pauses. requestSaveIfNeeded runs under read access and, if any given file is modified, defers to
 * the UI thread a step that wraps each modified file's document in a WatchedDocument and queues
 * the save runnable on an Alarm. Each WatchedDocument listens for edits and records when the last
 * one happened. The runnable saves only when every watched document has been quiet for the
 * postpone timeout, otherwise it re-queues itself; after saving it clears the watch map and
 * restarts code analysis.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Saves unsaved documents which are used as config file by the linter.
 */
public abstract class LinterUnsavedConfigFileManager {

  private static final Logger LOG = Logger.getInstance(LinterUnsavedConfigFileManager.class);

  /**
   * Serves both as the delay before each save attempt and as the quiet period each watched
   * document needs since its last edit; an edit at t=1000 ms blocks saving until t>=1300 ms.
   */
  private static final int SAVE_POSTPONE_TIMEOUT_MILLIS = 300;

  private final Project myProject;
  private final FileDocumentManager myDocumentManager;

  /**
   * Keyed by file so a file is watched at most once; it is changed only from the invokeLater step
   * and the Alarm's runnable, which doSaveFiles asserts run on the dispatch thread.
   */
  private final Map<VirtualFile, WatchedDocument> myWatchedDocumentsByFile = ContainerUtil.newHashMap();
  private Runnable myUpdateRunnable;
  @NotNull
  private final Alarm myAlarm;

  public LinterUnsavedConfigFileManager(@NotNull Project project, @NotNull FileDocumentManager documentManager) {
    myProject = project;
    myDocumentManager = documentManager;
    myAlarm = new Alarm(myProject);
    // The runnable re-adds itself through the field, so it keeps retrying every 300 ms until
    // canSaveNow holds.
    myUpdateRunnable = () -> {
      if (canSaveNow()) {
        doSaveFiles();
      } else {LOG.trace("Could not save now, rescheduling");
        myAlarm.addRequest(myUpdateRunnable, SAVE_POSTPONE_TIMEOUT_MILLIS);
      }
    };
  }

  /**
   * Returns true if none of the given configs has unsaved changes; otherwise schedules saving them and returns false.
   */
  public boolean requestSaveIfNeeded(@NotNull Collection<VirtualFile> configs) {
    final Application application = ApplicationManager.getApplication();
    // isFileModified reads document state, so callers must hold read access.
    application.assertReadAccessAllowed();

    boolean hasModifiedConfigs = configs.stream().anyMatch(this::isFileModified);
    if (!hasModifiedConfigs) {
      return true;
    } else {
      // ModalityState.any() lets this run even while a modal dialog is open, and the project's
      // disposed condition drops it after close. The method returns false before anything is
      // saved, so the caller has to ask again later.
      application.invokeLater(() -> {
        registerDocumentsToSave(configs);
        rescheduleSave();
      }, ModalityState.any(), myProject.getDisposed());
      return false;
    }
  }

  private void registerDocumentsToSave(@NotNull Collection<VirtualFile> configs) {
    configs.forEach(config -> {
      // Checked again because the file may have been saved between the request and this deferred
      // run; skipping watched files avoids attaching a second listener.
      if (!isFileModified(config) || myWatchedDocumentsByFile.containsKey(config)) {
        return;
      }
      Document document = myDocumentManager.getDocument(config);
      if (document != null) {
        myWatchedDocumentsByFile.put(config, new WatchedDocument(config, document));
      } else {
        LOG.info("Could not find document for save for file: " + config.getPath());
      }
    });
  }

  private void rescheduleSave() {
    // Only one request is kept queued, so repeated calls don't push the timer back; the
    // per-document timestamps decide when the save actually happens.
    if (myAlarm.isEmpty()) {
      LOG.trace(String.format("Scheduling save in %s", SAVE_POSTPONE_TIMEOUT_MILLIS));
      myAlarm.addRequest(myUpdateRunnable, SAVE_POSTPONE_TIMEOUT_MILLIS);
    }
  }

  private void doSaveFiles() {
    ApplicationManager.getApplication().assertIsDispatchThread();
    myWatchedDocumentsByFile.values()
      .stream()
      .filter(item -> item.myFile.isValid())
      .forEach(item -> {
        LOG.debug("Saving " + item.myFile.getPath());
        myDocumentManager.saveDocument(item.myDocument);
        // Detaches the listener so the saved document stops updating this watcher.
        item.stop();
      });
    // Clears every entry, including ones skipped above because their file became invalid.
    myWatchedDocumentsByFile.clear();
    DaemonCodeAnalyzer.getInstance(myProject).restart();
  }

  private boolean canSaveNow() {
    final long currentTimeMillis = System.currentTimeMillis();
    // allMatch is true for an empty map, so a run with nothing watched saves nothing but still
    // restarts analysis.
    return myWatchedDocumentsByFile.values()
      .stream()
      .allMatch(watched -> currentTimeMillis - watched.myLastModifiedMillis >= SAVE_POSTPONE_TIMEOUT_MILLIS);
  }

  private boolean isFileModified(@NotNull VirtualFile file) {
    return file.isValid() && !file.isDirectory() && myDocumentManager.isFileModified(file);
  }

  private static class WatchedDocument implements DocumentListener {
    private final VirtualFile myFile;
    private final Document myDocument;
    private long myLastModifiedMillis;

    WatchedDocument(@NotNull VirtualFile file, @NotNull Document document) {
      myFile = file;
      myDocument = document;
      myDocument.addDocumentListener(this);
      // Registration counts as an edit, so the first save waits at least 300 ms after the file
      // starts being watched.
      myLastModifiedMillis = System.currentTimeMillis();
    }

    @Override
    public void documentChanged(@NotNull DocumentEvent e) {
      myLastModifiedMillis = System.currentTimeMillis();
    }

    public void stop() {
      myDocument.removeDocumentListener(this);
    }
  }
}
