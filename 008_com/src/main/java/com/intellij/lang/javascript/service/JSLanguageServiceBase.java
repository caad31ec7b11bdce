package com.intellij.lang.javascript.service;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A language service of a project: its queue of commands to the service process is made on
 * first use and lives until the service is disposed.
 */
public abstract class JSLanguageServiceBase implements Disposable {
  @NotNull protected final Project myProject;
  @NotNull protected final String myConsoleId;
  private final Object myLock = new Object();
  @Nullable private volatile JSLanguageServiceQueue myProcess;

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
      if (process == null || !process.isValid()) {
        if (process != null) Disposer.dispose(process);
        process = ReadAction.compute(this::createLanguageServiceQueue);
        myProcess = process;
      }
      return process;
    }
  }

  public boolean isServiceCreated() {
    return myProcess != null;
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
