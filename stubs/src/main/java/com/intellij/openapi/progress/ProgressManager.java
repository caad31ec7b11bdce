// Stand-in for the host IDE's platform: progress and cancellation of long work. A task runs with its own indicator (the current
// one of its thread while it runs); a headless host runs it on the calling thread, else on a pooled thread with its callbacks on
// the event dispatch thread. A check passes unless the current indicator was cancelled or the thread was interrupted.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> ourCurrent = new ThreadLocal<>();

  public static ProgressManager getInstance() { return ourInstance; }

  public static void checkCanceled() {
    ProgressIndicator indicator = ourCurrent.get();
    if (indicator != null) indicator.checkCanceled();
    if (Thread.currentThread().isInterrupted()) throw new ProcessCanceledException();
  }

  /** The indicator of the task running on this thread, or null. */
  public ProgressIndicator getProgressIndicator() { return ourCurrent.get(); }

  /** Whether the calling thread runs under a progress indicator. */
  public boolean hasProgressIndicator() { return getProgressIndicator() != null; }

  /** Runs the process on this thread under an indicator of its own (a dialog's, in the IDE); false when it was cancelled. */
  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, com.intellij.openapi.project.Project project) {
    ProgressIndicator indicator = new ProgressIndicatorBase();
    ProgressIndicator previous = ourCurrent.get();
    ourCurrent.set(indicator);
    try {
      process.run();
    }
    catch (ProcessCanceledException e) {
      indicator.cancel();
    }
    finally {
      ourCurrent.set(previous);
    }
    return !indicator.isCanceled();
  }

  /** Runs the process on this thread with the indicator as the current one (a null indicator: none). */
  public void executeProcessUnderProgress(Runnable process, ProgressIndicator indicator) {
    ProgressIndicator previous = ourCurrent.get();
    ourCurrent.set(indicator);
    try {
      process.run();
    }
    finally {
      ourCurrent.set(previous);
    }
  }

  public void run(Task task) {
    ProgressIndicator indicator = new ProgressIndicatorBase();
    // Runs Modal and Backgroundable tasks alike; the platform shows a modal dialog for a Modal
    // task.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      runTask(task, indicator, Runnable::run);
    }
    else {
      ApplicationManager.getApplication().executeOnPooledThread(() -> runTask(task, indicator, ApplicationManager.getApplication()::invokeLater));
    }
  }

  private static void runTask(Task task, ProgressIndicator indicator, java.util.function.Consumer<Runnable> callbacks) {
    ProgressIndicator previous = ourCurrent.get();
    ourCurrent.set(indicator);
    Throwable error = null;
    try {
      task.run(indicator);
    }
    catch (ProcessCanceledException e) {
      indicator.cancel();
    }
    catch (RuntimeException | Error e) {
      error = e;
    }
    finally {
      ourCurrent.set(previous);
    }
    Throwable finalError = error;
    callbacks.accept(() -> {
      try {
        if (finalError != null) task.onThrowable(finalError);
        else if (indicator.isCanceled()) task.onCancel();
        else task.onSuccess();
      }
      finally {
        task.onFinished();
      }
    });
  }
}
