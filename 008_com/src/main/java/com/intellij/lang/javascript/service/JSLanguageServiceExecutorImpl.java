/*
 * Runs an external language service process and executes tasks for it on one dedicated background
 * thread. The constructor queues startup on that thread first. Startup connects through the
 * service connector and waits for its ready notification, which moves the volatile state from
 * STARTING to STARTED or ERROR_OR_TIMEOUT. Later tasks run in submission order, and each runs only
 * if the state is STARTED; while it runs, its presentable name is shown through the reporter.
 * Startup and disposal share an initialization lock, so the process handler and the DISPOSED state
 * are changed consistently; disposal kills the process, disconnects the UI and shuts the thread
 * down with a timeout.
 */
package com.intellij.lang.javascript.service;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceConnector;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.ui.EdtInvocationManager;
import com.intellij.util.ui.UIUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLanguageServiceExecutorImpl implements JSLanguageServiceExecutor, JSLanguageServiceQueue {

  public static final String CANNOT_START_LANGUAGE_SERVICE_PROCESS = "Cannot start language service process";

  public static final String TIMEOUT_ON_STARTING_SERVICE_PROCESS = "Timeout on starting language service process";

  public static final String CAN_NOT_GET_RESULT_FROM_LANGUAGE_SERVICE = "Can not get result from language service";

  public static final String LANGUAGE_SERVICE_EXECUTION_TIMEOUT = "Language service execution timeout";

  /**
   * Guards the state changes and myProcessHandler between the startup thread and dispose, which
   * can run on any thread.
   */
  @NotNull
  private final Object myInitializationLock = new Object();
  @NotNull protected final ExecutorService myExecutorService;
  @NotNull private final JSLanguageServiceQueue.ServiceInfoReporter myReporter;
  @NotNull protected final JSLanguageServiceConnector myServiceConnector;
  @NotNull private final Project myProject;
  @Nullable private final JSLanguageServiceQueue.ProcessConnector myProcessConnector;
  /**
   * Volatile so that tasks and callers can read the state without taking the lock; it stays
   * STARTING until the startup thread decides.
   */
  @NotNull protected volatile State myState = State.STARTING;
  /**
   * Last error shown to the user; getStartErrorMessage still prefers the connector's own
   * initialize error over this one.
   */
  private volatile String myStartErrorMessage;
  /**
   * Makes doDispose run at most once, even when dispose is called repeatedly or concurrently.
   */
  private final AtomicReference<Boolean> myDisposed = new AtomicReference<>(false);
  /**
   * Written only by createProcessHandler under the lock; it is null when connect returned null or
   * threw.
   */
  @Nullable
  private ProcessHandler myProcessHandler;

  public JSLanguageServiceExecutorImpl(@NotNull final Project project,
                                       @NotNull JSLanguageServiceConnector serviceConnector,
                                       @Nullable final JSLanguageServiceQueue.ProcessConnector connector,
                                       @NotNull final JSLanguageServiceQueue.ServiceInfoReporter reporter) {
    myReporter = reporter;
    myProject = project;
    myProcessConnector = connector;
    myServiceConnector = serviceConnector;

    // A single thread runs startup and every submitted task one after another, so no task overlaps
    // startup or another task.
    myExecutorService = ConcurrencyUtil.newSingleThreadExecutor("JS external service " + reporter.getServiceName());
    // Disposing the project therefore disposes this executor too.
    Disposer.register(project, this);

    // Queued before any submit can happen, so a task submitted later sees the state that startup
    // left, unless disposal came between.
    myExecutorService.submit(this::startServiceWithProgress);
  }

  @Override
  @NotNull
  public final State getState() {
    return myState;
  }

  private void startServiceWithProgress() {
    final BackgroundableProcessIndicator indicator = createIndicator();
    // The indicator is null when there is no process connector, or when the project was closing or
    // the service invalid; a cancelled one is not started.
    if (indicator != null && !indicator.isCanceled()) {
      indicator.start();
    }
    try {
      startService();
    }
    finally {
      if (indicator != null) {
        indicator.processFinish();
        disposeIndicator(indicator);
      }
    }
  }

  private void startService() {
    final ProcessHandler processHandler;
    boolean readyNotificationReceived = false;
    Exception exception = null;

    // Skips startup if disposal already happened; publishing the handler under the lock lets
    // doDispose see and destroy it.
    synchronized (myInitializationLock) {
      if (myState == State.DISPOSED) {
        debugLog("StartService: already disposed");
        return;
      }
      debugLog("Creating OS Handler");
      createProcessHandler();
      processHandler = myProcessHandler;
      debugLog("OS Handler created successfully");

      if (myProcessHandler != null) {
        createUI(myProcessHandler);
      }
    }
    // Null here means connect failed, and createProcessHandler has already set ERROR_OR_TIMEOUT
    // and reported the error.
    if (processHandler == null) {
      return;
    }

    // The wait is done outside the lock, so dispose can take the lock and kill the process while
    // startup is still waiting.
    try {
      if (processHandler != null) {
        readyNotificationReceived = myServiceConnector.awaitReadyNotification(processHandler);
      }
    }
    catch (InterruptedException e) {
      // shutdownNow from doDispose interrupts this thread; the flag is restored and the state is
      // left to dispose.
      Thread.currentThread().interrupt();
      return;
    }
    catch (Exception e) {
      exception = e;
    }

    // Checked again because dispose may have run during the wait; DISPOSED must not be overwritten
    // with STARTED or ERROR_OR_TIMEOUT.
    synchronized (myInitializationLock) {
      if (myState == State.DISPOSED) {
        debugLog("StartService after awaitReadyNotification. Already disposed.");
        return;
      }

      if (readyNotificationReceived) {
        myState = State.STARTED;
      }
      else {
        myState = State.ERROR_OR_TIMEOUT;
        // The message is the exception's message if one was thrown, else the connector's
        // initialize error, else the generic timeout text.
        reportUserError(ObjectUtils.coalesce(exception != null ? getExceptionMessage(exception) : null,
                                             myServiceConnector.getInitializeError(),
                                             LANGUAGE_SERVICE_EXECUTION_TIMEOUT));
        debugLog("Timed out waiting for ready notification");
      }
    }
  }

  @Nullable
  private BackgroundableProcessIndicator createIndicator() {
    // Without a process connector there is no output view to pair with a progress indicator, so
    // none is made.
    if (myProcessConnector == null) return null;
    final AtomicReference<BackgroundableProcessIndicator> ref = new AtomicReference<>();
    try {
      // The indicator is built on the event dispatch thread while this thread waits; if the
      // project is closing or the service is invalid, ref stays null.
      EdtInvocationManager.getInstance().invokeAndWait(() -> {
        if (myProject.isDisposed() || !myProject.isOpen() || !isValid()) {
          return;
        }

        ref.set(new BackgroundableProcessIndicator(myProject, "Starting " + myReporter.getServiceName() + " Service",
                                                      PerformInBackgroundOption.ALWAYS_BACKGROUND, "", "", false));
      });
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (InvocationTargetException e) {
      JSLanguageServiceQueue.LOGGER.error(e);
    }
    return ref.get();
  }

  private void createUI(@NotNull final ProcessHandler processHandler) {
    //set UI components connected to output of process after process started
    ReadAction.run(() -> StartupManager.getInstance(myProject).runWhenProjectIsInitialized(() -> UIUtil.invokeLaterIfNeeded(() -> {
      // The project may have closed between posting this work and running it.
      if (myProject.isDisposed()) return;
      if (myProcessConnector != null) {
        myProcessConnector.connectToProcessHandler(processHandler);
      }
    })));
  }

  /**
   * Called with the initialization lock held; on any failure it leaves myState as ERROR_OR_TIMEOUT
   * and reports why.
   */
  private void createProcessHandler() {
    try {
      myProcessHandler = myServiceConnector.connect();
      if (myProcessHandler == null) {
        myState = State.ERROR_OR_TIMEOUT;
        reportUserError(ObjectUtils.coalesce(myServiceConnector.getInitializeError(), TIMEOUT_ON_STARTING_SERVICE_PROCESS));
        return;
      }

      myProcessHandler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          // Process output is only logged, with line breaks escaped so each chunk fits on one log
          // line.
          if (outputType == ProcessOutputTypes.STDERR) {
            if (JSLanguageServiceQueue.LOGGER.isDebugEnabled()) {
              JSLanguageServiceQueue.LOGGER.debug("Stderr output: " + StringUtil.escapeLineBreak(event.getText()));
            }
          }
          else if (outputType == ProcessOutputTypes.STDOUT) {
            if (JSLanguageServiceQueue.LOGGER.isTraceEnabled()) {
              JSLanguageServiceQueue.LOGGER.trace("Stdout output: " + StringUtil.escapeLineBreak(event.getText()));
            }
          }
        }

        @Override
        public void processTerminated(@NotNull ProcessEvent event) {
          // Also fires when doDispose kills the process; processTerminated leaves DISPOSED alone,
          // so the state stays DISPOSED.
          JSLanguageServiceExecutorImpl.this.processTerminated();
          if (JSLanguageServiceQueue.LOGGER.isTraceEnabled()) {
            JSLanguageServiceQueue.LOGGER.trace("Process [" + event.getProcessHandler() + "] was killed " + event.getText());
          }
        }
      });
    }
    catch (Exception e) {
      myState = State.ERROR_OR_TIMEOUT;
      reportUserError(getExceptionMessage(e));

      JSLanguageServiceQueue.LOGGER.info("Error while creating OS Handler: " + e.getMessage(), e);
    }
  }

  protected void processTerminated() {
    // Only a live or starting service becomes an error; DISPOSED and an earlier ERROR_OR_TIMEOUT
    // stay as they are.
    if (myState == State.STARTED || myState == State.STARTING) {
      myState = State.ERROR_OR_TIMEOUT;
    }
  }

  private static String getExceptionMessage(@NotNull Throwable e) {
    // Prefers the localized message; the result can still be null if the exception has no message.
    return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getMessage();
  }

  private void reportUserError(final String message) {
    myStartErrorMessage = message;
    myReporter.logError(message);
  }

  @Override
  public final void dispose() {
    // Only the first caller flips false to true and runs doDispose.
    if (myDisposed.compareAndSet(false, true)) {
      doDispose();
    } else {
      debugLog("Dispose. already disposed");
    }
  }

  protected void doDispose() {
    if (JSLanguageServiceQueue.LOGGER.isDebugEnabled()) {
      JSLanguageServiceQueue.LOGGER
        .debug(String.format("Disposing service %s with hashCode %s", myReporter.getServiceName(), hashCode()), new Throwable());
    }
    final boolean isTest = ApplicationManager.getApplication().isUnitTestMode();
    final boolean isEdt = ApplicationManager.getApplication().isDispatchThread();
    // The wait for process exit and pool shutdown is 60000 ms in unit tests, 50 ms on the event
    // dispatch thread and 1000 ms on other threads.
    long timeoutMillis = isTest ? 60000 : (isEdt ? 50 : 1000);

    // DISPOSED is set under the lock so both checks in startService see it.
    synchronized (myInitializationLock) {
      myState = State.DISPOSED;
      if (myProcessHandler != null) {
        // A process that is already ending is not destroyed again.
        if (!myProcessHandler.isProcessTerminated() && !myProcessHandler.isProcessTerminating()) {
          destroyProcess(myProcessHandler, timeoutMillis);
        }
        UIUtil.invokeLaterIfNeeded(() -> {
          if (myProcessConnector != null) {
            myProcessConnector.disconnectFromProcessHandler(false);
          }
        });
      }
    }
    shutdownPool(myExecutorService, timeoutMillis);
  }

  private static void destroyProcess(@NotNull ProcessHandler processHandler, final long waitForTerminationTimeout) {
    // The semaphore is taken before the listener is added, so the termination event releases it;
    // waitFor gives up after the timeout if the process never ends.
    final Semaphore semaphore = new Semaphore();
    semaphore.down();
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull final ProcessEvent event) {
        semaphore.up();
      }
    });
    processHandler.destroyProcess();
    semaphore.waitFor(waitForTerminationTimeout);
  }

  private void shutdownPool(@NotNull ExecutorService pool, final long timeout) {
    // Interrupts the running task (such as startup waiting for the ready notification) and drops
    // any queued ones.
    pool.shutdownNow();

    try {
      if (!pool.awaitTermination(timeout, TimeUnit.MILLISECONDS)) {
        final String message = String.format("%s: Pool did not terminate in %s milliseconds", myReporter.getServiceName(), timeout);
        JSLanguageServiceQueue.LOGGER.warn(message);
      }
      else {
        debugLog("Pool terminated");
      }
    }
    catch (InterruptedException ie) {
      // Repeated so the pool is stopped even when this wait itself is interrupted, and the
      // interrupt flag is kept.
      pool.shutdownNow();
      Thread.currentThread().interrupt();
    }
  }

  protected void startAction(@NotNull JSLanguageServiceCommand command) {
    startAction(command.getPresentableText(myProject));
  }

  protected void startAction(String text) {
    // A null or empty name leaves the reporter's current text unchanged.
    if (StringUtil.isEmpty(text)) return;
    myReporter.setProcess(text);
  }

  protected void endAction() {
    // The text is cleared only while the service is started.
    if (getState() == State.STARTED) {
      myReporter.setProcess(null);
    }
  }

  private void disposeIndicator(@Nullable BackgroundableProcessIndicator indicator) {
    try {
      if (indicator != null) {
        if (!indicator.isCanceled()) {
          indicator.cancel();
        }
        UIUtil.invokeLaterIfNeeded(() -> {
          if (myProject.isDisposed()) return;
          Disposer.dispose(indicator);
        });
      }
    }
    catch (Exception e) {
      JSLanguageServiceQueue.LOGGER.debug(e.getMessage(), e);
    }
  }

  protected boolean isStarted() {
    return myState == State.STARTED;
  }

  @Override
  public boolean isValid() {
    State state = myState;
    // STARTING counts as valid, so callers may queue work before startup finishes.
    return state != State.DISPOSED && state != State.ERROR_OR_TIMEOUT;
  }

  @Override
  public String getStartErrorMessage() {
    // The connector's initialize error, if any, wins over the message stored by reportUserError.
    return ObjectUtils.coalesce(myServiceConnector.getInitializeError(), myStartErrorMessage);
  }

  /** Sends no commands of its own (its connector is no command protocol, e.g. a language server client): no answer. */
  @Override
  @Nullable
  public <T> CompletableFuture<T> execute(@NotNull JSLanguageServiceCommand command, @NotNull JSLanguageServiceCommandProcessor<T> processor) {
    return null;
  }

  /**
   * Does nothing: neither consumer is ever called.
   */
  @Override
  public void executeNoBlocking(@NotNull JSLanguageServiceCommand command,
                                @Nullable com.intellij.util.Consumer<com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer> answerConsumer,
                                @Nullable com.intellij.util.Consumer<com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject> objectConsumer) {
  }

  @NotNull
  public JSLanguageServiceConnector getProtocol() {
    return myServiceConnector;
  }

  public <T> Future<T> submit(@Nullable String presentableName, Callable<? extends T> task) {
    try {
      // runTask wraps the task so the state check and the progress text happen on the executor
      // thread when the task runs, not when it is submitted.
      return myExecutorService.submit(() -> runTask(presentableName, task));
    }
    catch (RejectedExecutionException exception) {
      JSLanguageServiceQueue.LOGGER.debug(exception.getMessage(), exception);
      throw exception;
    }
  }

  /** As submit, with the result (or the failure) in a future that can be followed. */
  public <T> CompletableFuture<T> submitAsync(@Nullable String presentableName, Callable<? extends T> task) {
    CompletableFuture<T> result = new CompletableFuture<>();
    try {
      myExecutorService.execute(() -> {
        try {
          // Any failure, including the IllegalStateException from runTask, completes the future
          // exceptionally instead of being lost on the executor thread.
          result.complete(runTask(presentableName, task));
        }
        catch (Throwable e) {
          result.completeExceptionally(e);
        }
      });
    }
    catch (RejectedExecutionException exception) {
      JSLanguageServiceQueue.LOGGER.debug(exception.getMessage(), exception);
      throw exception;
    }
    return result;
  }

  private <T> T runTask(@Nullable String presentableName, Callable<? extends T> task) throws Exception {
    // Checked when the task runs, so tasks still queued behind a failed startup fail with this
    // exception.
    if (myState != JSLanguageServiceExecutor.State.STARTED) {
      throw new IllegalStateException("Service is not started. State = " + myState.name());
    }
    startAction(presentableName);
    try {
      return task.call();
    }
    catch (IOException e) {
      JSLanguageServiceQueue.LOGGER.debug(e.getMessage(), e);
      throw e;
    }
    catch (Throwable throwable) {
      JSLanguageServiceQueue.LOGGER.error(throwable.getMessage(), throwable);
      throw throwable;
    }
    finally {
      // Runs on success and failure alike, so a failed task clears the progress text as well.
      endAction();
    }
  }

  private void debugLog(String message) {
    JSLanguageServiceQueue.LOGGER.debug(myReporter.getServiceName() + ": " + message);
  }
}
