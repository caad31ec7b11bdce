/*
 * Runs a registry operation on a Docker agent while showing IDE progress, either as a background
 * task that ends in a notification or as a blocking modal task that rethrows the failure. Both
 * entry points go through doPerform, which submits the agent call on the server executor and hands
 * a Progressive to the caller's runner. The Progressive waits on a semaphore until the agent
 * process has started or failed to start, then wires up cancellation and waits for the process.
 * Agent callbacks push step text and fractions into the indicator the Progressive stored, and
 * record the outcome in the two volatile fields that the entry points read afterwards.
 */
package com.intellij.docker.registry;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.agent.DockerAgentProgressCallback;
import com.intellij.docker.agent.OngoingProcess;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Progressive;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.CloudNotifier;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.Consumer;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.ui.UIUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RegistryRuntimeTask {
  /**
   * Written on the executor thread or by agent callbacks and read on the task thread, hence
   * volatile.
   */
  private volatile ServerRuntimeException myError;
  private volatile String mySuccessMessage;

  public void performAsyncWithNotification(@Nullable final Project project,
                                           final ServerTaskExecutor executor,
                                           final AgentTaskExecutor agentExecutor,
                                           final String progressTitle,
                                           String successMessage) {
    final CloudNotifier notifier = new CloudNotifier(DockerCloudType.getInstance().getPresentableName());
    doPerform(executor, agentExecutor, successMessage, new Consumer<Progressive>() {
      @Override
      public void consume(final Progressive progressive) {
        new Task.Backgroundable(project, progressTitle, true, PerformInBackgroundOption.DEAF) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            progressive.run(indicator);
            // Reached only after progressive.run returns, which waits on the semaphore and then on
            // the agent process, so the outcome is known by now.
            if (myError != null) {
              notifier.showMessage(myError.getMessage(), MessageType.ERROR);
            } else {
              notifier.showMessage(mySuccessMessage, MessageType.INFO);
            }
          }
        }.queue();
      }
    });
  }

  public void performSync(final ServerTaskExecutor executor, final AgentTaskExecutor agentExecutor, final String progressTitle)
    throws ServerRuntimeException {
    doPerform(executor, agentExecutor, null, new Consumer<Progressive>() {
      @Override
      public void consume(final Progressive progressive) {
        Task.Modal task = new Task.Modal(null, progressTitle, true) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            progressive.run(indicator);
          }
        };

        // With no indicator on this thread, the modal task runs through ProgressManager on the UI
        // thread and this call waits for it; otherwise the body runs inline under the current
        // indicator. Either way, the call returns only after the task body has finished.
        if (!ProgressManager.getInstance().hasProgressIndicator()) {
          UIUtil.invokeAndWaitIfNeeded(() -> ProgressManager.getInstance().run(task));
        } else {
          task.run(ProgressManager.getInstance().getProgressIndicator());
        }
      }
    });
    // The failure is rethrown on the caller's thread once the task has completed.
    if (myError != null) {
      throw myError;
    }
  }

  private void doPerform(final ServerTaskExecutor executor, final AgentTaskExecutor agentExecutor,
                         String defaultSuccessMessage,
                         Consumer<Progressive> taskRunner) {

    // A non-null message from the agent's succeeded callback later replaces this default.
    mySuccessMessage = defaultSuccessMessage;
    final AtomicReference<ProgressIndicator> indicatorReference = new AtomicReference<>(null);
    final AtomicReference<OngoingProcess> ongoingProcessReference = new AtomicReference<>(null);
    // released once the agent process has been started or has failed to start
    final Semaphore processSemaphore = new Semaphore();
    // The permit is taken before submitting, so waitFor in the Progressive blocks until the
    // finally below releases it, whether execute returned or threw.
    processSemaphore.down();

      executor.submit(new Runnable() {
        @Override
        public void run() {
          try {
            OngoingProcess ongoingProcess = agentExecutor.execute(() -> doPerform(new DockerAgentProgressCallback() {
              @Override public void step(String text, long done, long total) {
                ProgressIndicator indicator = indicatorReference.get();
                // Steps reported before the Progressive has stored its indicator are dropped.
                if (indicator == null) {
                  return;
                }
                // For example, done=1536 and total=2097152 yields "text 1.5 kB of 2.0 MB" and a
                // fraction of about 0.00073. A total of 0 makes the bar indeterminate and skips
                // the division.
                indicator.setText2(text + (total == 0 ? "" : " " + formatFraction(done, total)));
                boolean indeterminate = total == 0;
                indicator.setIndeterminate(indeterminate);
                if (!indeterminate) indicator.setFraction((double) done / total);
              }

              @Override public void succeeded(String message) {
                try {
                  // The subclass hook runs first, and finally ensures a supplied message is still
                  // stored if the hook throws.
                  RegistryRuntimeTask.this.succeeded();
                }
                finally {
                  if (message != null) {
                    mySuccessMessage = message;
                  }
                }
              }

              @Override public void failed(String errorMessage) {
                myError = new ServerRuntimeException(errorMessage);
              }
            }));
            ongoingProcessReference.set(ongoingProcess);
          }
          catch (ServerRuntimeException e) {
            myError = e;
          }
          finally {
            processSemaphore.up();
          }
        }
      });

      taskRunner.consume(new Progressive() {
        @Override
        public void run(@NotNull final ProgressIndicator indicator) {
          indicatorReference.set(indicator);
          // Stays indeterminate until a step arrives with a nonzero total.
          indicator.setIndeterminate(true);

          processSemaphore.waitFor();
          final OngoingProcess ongoingProcess = ongoingProcessReference.get();
          if (ongoingProcess != null) {
            if (indicator instanceof ProgressIndicatorEx) {
              ((ProgressIndicatorEx)indicator).addStateDelegate(new AbstractProgressIndicatorExBase(){
                @Override
                public void cancel() {
                  ongoingProcess.cancel();
                }
              });
            }

            // Keeps the task, and its indicator, open until the agent process ends.
            ongoingProcess.await();
          }
        }
      });
  }

  /**
   * Hook called from the agent's succeeded callback, before its message is stored; does nothing by
   * default.
   */
  protected void succeeded() {

  }

  @NotNull
  private static String formatFraction(long x, long total) {
    return formatSize(x) + " of " + formatSize(total);
  }

  @NotNull
  private static String formatSize(long bytes) {
    final int unit = 1024;
    // 1023 gives "1023 bytes", 1024 gives "1.0 kB", and 1048576 gives "1.0 MB". Larger sizes stay
    // in MB, e.g. "2048.0 MB". Locale.US keeps the decimal point a dot.
    if (bytes < unit) return bytes + " bytes";
    if (bytes < unit * unit) return String.format(Locale.US, "%.1f kB", bytes / (double)unit);
    return String.format(Locale.US, "%.1f MB", bytes / (double)(unit * unit));
  }

  /**
   * Starts the agent-side work inside agentExecutor.execute and reports through the callback. The
   * returned handle is what the Progressive awaits and cancels.
   */
  protected abstract OngoingProcess doPerform(DockerAgentProgressCallback callback);
}
