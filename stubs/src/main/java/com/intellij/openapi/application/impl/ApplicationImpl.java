// Stand-in for the host IDE's platform: the application of the start.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.util.Computable;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ApplicationImpl extends ComponentManagerImpl implements Application {
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "pooled");
    t.setDaemon(true);
    return t;
  });

  public ApplicationImpl() { super("com.intellij.applicationService"); }

  @Override
  protected Object[] constructorArguments() { return new Object[]{this}; }

  @Override public boolean isUnitTestMode() { return Boolean.getBoolean("host.unitTest"); }
  @Override public boolean isHeadlessEnvironment() { return GraphicsEnvironment.isHeadless(); }
  @Override public boolean isCommandLine() { return true; }
  @Override public boolean isDispatchThread() { return true; }
  @Override public boolean isInternal() { return false; }
  @Override public void invokeLater(Runnable runnable) { runnable.run(); }
  @Override public void invokeAndWait(Runnable runnable) { runnable.run(); }
  @Override public void runReadAction(Runnable action) { action.run(); }
  @Override public <T> T runReadAction(Computable<T> computation) { return computation.compute(); }
  @Override public void runWriteAction(Runnable action) { action.run(); }
  @Override public <T> T runWriteAction(Computable<T> computation) { return computation.compute(); }
  @Override public Future<?> executeOnPooledThread(Runnable action) { return myPool.submit(action); }
}
