// Stand-in for the host IDE's remote-server framework: runs the tasks of a server connection one after another, off the caller's thread.
package com.intellij.remoteServer.runtime;

import com.intellij.remoteServer.runtime.deployment.RemoteOperationCallback;
import com.intellij.util.ThrowableRunnable;

import java.util.concurrent.Executor;

public interface ServerTaskExecutor extends Executor {
  void submit(Runnable command);

  /** Runs the task; a failure is handed to the callback's errorOccurred. */
  void submit(ThrowableRunnable<?> command, RemoteOperationCallback callback);
}
