// Stand-in for the host IDE's remote-server framework: runs a connection's tasks one after another on a thread of its own. Whether
// every executor is idle can be asked (the start waits for that before it shows what the tasks did).
package com.intellij.remoteServer.impl.runtime;

import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.RemoteOperationCallback;
import com.intellij.util.ThrowableRunnable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerTaskExecutorImpl implements ServerTaskExecutor {
  private static final Set<ServerTaskExecutorImpl> ourExecutors = ConcurrentHashMap.newKeySet();

  private final ExecutorService myExecutor;
  private final AtomicInteger myPending = new AtomicInteger();

  public ServerTaskExecutorImpl(String name) {
    myExecutor = Executors.newSingleThreadExecutor(r -> {
      Thread thread = new Thread(r, "server tasks of " + name);
      thread.setDaemon(true);
      return thread;
    });
    ourExecutors.add(this);
  }

  /** Whether no executor has a task queued or running. */
  public static boolean allIdle() {
    for (ServerTaskExecutorImpl executor : ourExecutors) if (executor.myPending.get() > 0) return false;
    return true;
  }

  @Override
  public void execute(Runnable command) {
    submit(command);
  }

  @Override
  public void submit(Runnable command) {
    myPending.incrementAndGet();
    myExecutor.execute(() -> {
      try {
        command.run();
      }
      finally {
        myPending.decrementAndGet();
      }
    });
  }

  @Override
  public void submit(ThrowableRunnable<?> command, RemoteOperationCallback callback) {
    submit(() -> {
      try {
        command.run();
      }
      catch (Throwable e) {
        callback.errorOccurred(e.getMessage() != null ? e.getMessage() : e.toString());
      }
    });
  }
}
