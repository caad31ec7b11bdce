package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThreeState;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A language service of a project: its queue of commands to the service process is made on
 * first use and lives until the service is disposed. A process found dead is made again on the
 * next use, as long as it has not died more often than the alive checks allow.
 */
public abstract class JSLanguageServiceBase implements Disposable {
  @NotNull public final Project myProject;
  @NotNull protected final String myConsoleId;
  private final Object myLock = new Object();
  @Nullable private volatile JSLanguageServiceQueue myProcess;
  /** How many of the service's processes were found dead. */
  protected final AtomicInteger myFailCount = new AtomicInteger();
  @NotNull private volatile ThreeState myCanStartProcessState = ThreeState.UNSURE;
  @Nullable protected volatile JSLanguageServiceToolWindowManager myToolWindowManager;
  @Nullable protected JSLanguageServiceQueue.ProcessConnector myProcessConnector;
  @NotNull protected final JSLanguageServiceQueue.ServiceInfoReporter myDefaultReporter = new JSLanguageServiceQueue.ServiceInfoReporter() {
    @NotNull
    @Override
    public String getServiceName() {
      return getProcessName();
    }

    @Override
    public void logError(@NotNull String error) {
      JSLanguageServiceQueue.LOGGER.warn(getProcessName() + ": " + error);
    }

    @Override
    public void setProcess(@Nullable String text) {
      JSLanguageServiceToolWindowManager manager = myToolWindowManager;
      if (manager != null) manager.setProgressText(text);
    }

    @Override
    public void logCurrentErrors(@NotNull VirtualFile virtualFile, @NotNull List<JSAnnotationError> results) {
      JSLanguageServiceToolWindowManager manager = myToolWindowManager;
      if (manager != null) manager.logCurrentErrors(results, false);
    }
  };

  protected JSLanguageServiceBase(@NotNull Project project, @NotNull String consoleId) {
    myProject = project;
    myConsoleId = consoleId;
  }

  @Nullable
  protected abstract JSLanguageServiceQueue createLanguageServiceQueue();

  @Nullable
  protected JSLanguageServiceQueue getProcess() {
    synchronized (myLock) {
      JSLanguageServiceQueue process = myProcess;
      if (process == null || !isAlive(process)) {
        if (process != null) {
          myProcess = null;
          myFailCount.incrementAndGet();
          Disposer.dispose(process);
        }
        // a process that could not start is tried again: making it looks for what it needs anew
        if (getCanStartProcessState() != ThreeState.NO && !checkCanUseService()) return null;
        if (myToolWindowManager == null && needInitToolWindow()) myToolWindowManager = createToolWindow(myProject);
        process = ReadAction.compute(this::createLanguageServiceQueue);
        myProcess = process;
      }
      return process;
    }
  }

  private boolean isAlive(@NotNull JSLanguageServiceQueue process) {
    return process instanceof JSLanguageServiceExecutor ? checkServiceQueueAliveUnderLock((JSLanguageServiceExecutor)process) : process.isValid();
  }

  /** Whether the running process (under the service's lock) is still usable. */
  protected boolean checkServiceQueueAliveUnderLock(@NotNull JSLanguageServiceExecutor serviceQueue) {
    return serviceQueue.isValid();
  }

  /** The process as it is now, without making one. */
  @Nullable
  public JSLanguageServiceQueue getLSProcess() {
    return myProcess;
  }

  public boolean isServiceCreated() {
    return myProcess != null;
  }

  /** Makes the service's process, where there is none yet. */
  public void initialize() {
    getProcess();
  }

  /** Whether the service may be used: its process can start and has not died more often than the alive checks allow. */
  public boolean checkCanUseService() {
    return myCanStartProcessState != ThreeState.NO && myFailCount.get() < getAliveCheckCount();
  }

  /** How many dead processes make the service give up. */
  protected int getAliveCheckCount() {
    return 3;
  }

  @NotNull
  protected ThreeState getCanStartProcessState() {
    return myCanStartProcessState;
  }

  protected void setCanStartProcessState(@NotNull ThreeState state) {
    myCanStartProcessState = state;
  }

  /** Stops the running process (a later use starts a new one) and forgets its failures. */
  public void terminateStartedProcess(boolean recreateToolWindow) {
    synchronized (myLock) {
      JSLanguageServiceQueue process = myProcess;
      myProcess = null;
      myFailCount.set(0);
      if (recreateToolWindow) myToolWindowManager = null;
      if (process != null) Disposer.dispose(process);
    }
  }

  /** Sends the command without waiting for its answer. */
  public void sendCommand(@NotNull JSLanguageServiceCommand command) {
    JSLanguageServiceQueue process = getProcess();
    if (process != null) process.executeNoBlocking(command, null);
  }

  /** Sends the command; its result as the processor makes it from the answer. */
  @Nullable
  public <T> Future<T> sendCommand(@NotNull JSLanguageServiceCommand command, @NotNull JSLanguageServiceCommandProcessor<T> processor) {
    JSLanguageServiceQueue process = getProcess();
    return process == null ? null : process.execute(command, processor);
  }

  @NotNull
  protected JSLanguageServiceQueue.ServiceInfoReporter getDefaultReporter() {
    return myDefaultReporter;
  }

  /** The tool window the service shows its errors in, or null for none. */
  @Nullable
  protected JSLanguageServiceToolWindowManager createToolWindow(Project project) {
    return null;
  }

  protected boolean needInitToolWindow() {
    return false;
  }

  @NotNull
  protected String getProcessName() {
    return myConsoleId;
  }

  @Override
  public void dispose() {
    synchronized (myLock) {
      JSLanguageServiceQueue process = myProcess;
      myProcess = null;
      if (process != null) Disposer.dispose(process);
    }
  }
}
