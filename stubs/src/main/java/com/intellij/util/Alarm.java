// Stand-in for the host IDE's platform: runs requests after a delay, on the event dispatch thread or on a pooled thread; disposed
// with its parent (pending requests are dropped).
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;

import javax.swing.SwingUtilities;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Alarm implements Disposable {
  public enum ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private static final ScheduledExecutorService ourTimer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Alarm");
    thread.setDaemon(true);
    return thread;
  });

  private final ThreadToUse myThreadToUse;
  private final Map<Runnable, ScheduledFuture<?>> myRequests = new ConcurrentHashMap<>();
  private volatile boolean myDisposed;

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    myThreadToUse = threadToUse;
    if (parentDisposable != null) Disposer.register(parentDisposable, this);
  }

  public Alarm(ThreadToUse threadToUse) { this(threadToUse, null); }

  /** An alarm on the event thread, disposed with the parent. */
  public Alarm(Disposable parentDisposable) { this(ThreadToUse.SWING_THREAD, parentDisposable); }

  /** Whether no request waits. */
  public boolean isEmpty() { return myRequests.isEmpty(); }

  public void addRequest(Runnable request, int delayMillis) {
    if (myDisposed) return;
    Runnable[] self = new Runnable[1];
    self[0] = () -> {
      myRequests.remove(self[0]);
      if (myDisposed) return;
      if (myThreadToUse == ThreadToUse.SWING_THREAD) SwingUtilities.invokeLater(request);
      else ApplicationManager.getApplication().executeOnPooledThread(request);
    };
    myRequests.put(self[0], ourTimer.schedule(self[0], Math.max(0, delayMillis), TimeUnit.MILLISECONDS));
  }

  public void addRequest(Runnable request, long delayMillis) { addRequest(request, (int)delayMillis); }

  /** As addRequest, whatever dialogs are open then. */
  public void addRequest(Runnable request, int delayMillis, com.intellij.openapi.application.ModalityState modalityState) { addRequest(request, delayMillis); }

  public int cancelAllRequests() {
    int count = 0;
    for (ScheduledFuture<?> future : myRequests.values()) if (future.cancel(false)) count++;
    myRequests.clear();
    return count;
  }

  /** Starts the waiting requests now instead of at their time (those of the event thread are handed to it now). */
  public void drainRequestsInTest() {
    for (Runnable request : new java.util.ArrayList<>(myRequests.keySet())) {
      ScheduledFuture<?> future = myRequests.get(request);
      if (future != null && future.cancel(false)) request.run();
    }
  }

  public int getActiveRequestCount() { return myRequests.size(); }

  public boolean isDisposed() { return myDisposed; }

  @Override
  public void dispose() {
    myDisposed = true;
    cancelAllRequests();
  }
}
