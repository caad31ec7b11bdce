/*
 * Collects the JavaScript output files produced by file-watcher tasks into one project-level
 * scripting library named "Generated files". handleRefresh drops the watched file itself and any
 * non-JavaScript outputs, then passes the rest to a per-project updater that is stored on the
 * project under a key and created lazily under a shared lock. The updater queues the files and
 * uses a Swing-thread alarm to merge bursts of refreshes into one batch. It then drains the queue
 * into updateGeneratedLib, which creates the library or adds the new files to it inside a write
 * action.
 */
package com.intellij.lang.javascript.watcher;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.config.OutputFilesHandler;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.util.Alarm;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import gnu.trove.THashSet;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class JSOutputFilesHandler implements OutputFilesHandler {
  private static final String GENERATED_FILES_LIB_NAME = "Generated files";
  private static final Key<DelayedMergingGeneratedFilesUpdater> DELAYED_MERGING_GENERATED_FILES_UPDATER_KEY
    = Key.create("DELAYED_MERGING_GENERATED_FILES_UPDATER");
  private static final Object LOCK = new Object();

  @Override
  public void handleRefresh(DataContext dataContext,
                            VirtualFile file,
                            TaskOptions options,
                            List<VirtualFile> outputFiles) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);

    // If the filter leaves nothing, no updater is created or touched for this refresh.
    outputFiles = ContainerUtil.filter(outputFiles, vf -> !vf.equals(file) && vf.getFileType() == JavaScriptFileType.INSTANCE);
    if (project != null && !outputFiles.isEmpty()) {
      // Double-checked lookup: the unlocked read is the fast path, and the second read under LOCK
      // stops two concurrent refreshes from each creating and storing an updater for the same
      // project. LOCK is static, so it is shared by all projects.
      DelayedMergingGeneratedFilesUpdater updater = DELAYED_MERGING_GENERATED_FILES_UPDATER_KEY.get(project);
      if (updater == null) {
        synchronized (LOCK) {
          updater = DELAYED_MERGING_GENERATED_FILES_UPDATER_KEY.get(project);
          if (updater == null) {
            updater = new DelayedMergingGeneratedFilesUpdater(project);
            DELAYED_MERGING_GENERATED_FILES_UPDATER_KEY.set(project, updater);
          }
        }
      }
      updater.update(outputFiles);
    }
  }

  /**
   * When the library does not exist, it is created at project level with outputFiles as its only
   * source files and with no compact files or doc URLs. When it exists, the output files are added
   * to its sources. Files are only ever added here, never removed.
   */
  public static void updateGeneratedLib(@NotNull Project project, @NotNull List<? extends VirtualFile> outputFiles) {
    final JSLibraryManager libraryManager = JSLibraryManager.getInstance(project);
    final ScriptingLibraryModel libraryModel = libraryManager.getLibraryByName(GENERATED_FILES_LIB_NAME);
    if (libraryModel == null) {
      ApplicationManager.getApplication().runWriteAction(() -> {
          libraryManager.createLibrary(GENERATED_FILES_LIB_NAME,
                                       VfsUtilCore.toVirtualFileArray(outputFiles),
                                       VirtualFile.EMPTY_ARRAY,
                                       ArrayUtil.EMPTY_STRING_ARRAY,
                                       ScriptingLibraryModel.LibraryLevel.PROJECT, false);
        libraryManager.commitChanges();
        }
      );
      return;
    }
    // Skips the write action and commit when every output file is already a source of the library.
    if (libraryModel.getSourceFiles().containsAll(outputFiles)) {
      return;
    }
    ApplicationManager.getApplication().runWriteAction(() -> {
      // Copying into a set collapses duplicates between the old sources and the new files, while
      // compact files and doc URLs are passed back unchanged.
      final Set<VirtualFile> sourceFiles = new THashSet<>(libraryModel.getSourceFiles());
      sourceFiles.addAll(outputFiles);
      Set<VirtualFile> compactFiles = libraryModel.getCompactFiles();
      Set<String> docUrls = libraryModel.getDocUrls();
      libraryManager.updateLibrary(GENERATED_FILES_LIB_NAME,
                                   GENERATED_FILES_LIB_NAME,
                                   sourceFiles.toArray(VirtualFile.EMPTY_ARRAY),
                                   compactFiles.toArray(VirtualFile.EMPTY_ARRAY),
                                   ArrayUtil.toStringArray(docUrls));
      libraryManager.commitChanges();
    });
  }

  /**
   * Debounces library updates: myQueue collects files across calls, and myPendingUpdates counts
   * update calls since the last flush.
   */
  private static class DelayedMergingGeneratedFilesUpdater {
    private static final int DELAY_MILLIS = 500;

    private final Project myProject;
    private final BlockingQueue<VirtualFile> myQueue;
    private final Alarm myAlarm;
    private final AtomicInteger myPendingUpdates;

    DelayedMergingGeneratedFilesUpdater(@NotNull Project project) {
      myQueue = new LinkedBlockingQueue<>();
      myAlarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD);
      myPendingUpdates = new AtomicInteger(0);
      myProject = project;
    }

    public void update(@NotNull List<VirtualFile> outputFiles) {
      if (outputFiles.isEmpty()) {
        return;
      }
      myQueue.addAll(outputFiles);
      // Only the call that moves the counter from 0 to 1 schedules a run. Later calls just enqueue
      // and bump the counter, and the scheduled run notices the higher count.
      final int beforePendingUpdates = myPendingUpdates.incrementAndGet();
      if (beforePendingUpdates == 1) {
        reschedule(beforePendingUpdates, 3);
      }
    }

    /**
     * Each run fires 500 ms later on the Swing thread in non-modal state. If the count grew since
     * scheduling and retries remain, it waits again. Example: scheduled at count 1, two more
     * updates arrive, the run sees 3 > 1 with 3 retries left and calls reschedule(3, 2). The next
     * run sees 3, not above 3, and flushes. With 3 retries, the flush comes at most 2000 ms after
     * the first call.
     */
    private void reschedule(int beforePendingUpdates, int reschedulingRestCount) {
      // Cancelling first keeps at most one pending request for this updater.
      myAlarm.cancelAllRequests();
      myAlarm.addRequest(() -> {
        if (myProject.isDisposed()) {
          return;
        }
        final int currentPendingUpdates = myPendingUpdates.get();
        if (beforePendingUpdates < currentPendingUpdates && reschedulingRestCount > 0) {
          reschedule(currentPendingUpdates, reschedulingRestCount - 1);
        }
        else {
          // The counter is reset before draining, so an update arriving after this point schedules
          // a fresh run. Files enqueued after the size is read stay in the queue for that later
          // run.
          myPendingUpdates.set(0);
          final int size = myQueue.size();
          if (size == 0) {
            return;
          }
          final List<VirtualFile> list = ContainerUtil.newArrayListWithCapacity(size);
          myQueue.drainTo(list, size);
          // Runs on the Swing thread, where updateGeneratedLib takes its write actions.
          updateGeneratedLib(myProject, list);
        }
      }, DELAY_MILLIS, ModalityState.NON_MODAL);
    }
  }
}
