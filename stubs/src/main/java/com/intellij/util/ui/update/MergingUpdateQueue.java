// Stand-in for the host IDE's platform: a queue that runs work after a delay, once for work of the same identity queued meanwhile.
// Here each piece of work runs when it is queued, unless the queue is set to merge (setPassThrough(false)): then the work waits
// for the delay, keyed by its identity, and runs on a pooled thread (or at flush).
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public class MergingUpdateQueue {
  private static final java.util.concurrent.ScheduledExecutorService TIMER = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "MergingUpdateQueue");
    thread.setDaemon(true);
    return thread;
  });
  private final String myName;
  private int myMergingTimeSpan;
  private boolean myPassThrough = true;
  private final java.util.Map<Object, Update> myPending = new java.util.LinkedHashMap<>();

  /**
   * Here the delay stays 0, and work never runs on the event dispatch thread, unlike the
   * platform's queue, which honours both.
   */
  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent,
                            JComponent activationComponent, boolean executeInDispatchThread) {
    myName = name;
  }


  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent,
                            JComponent activationComponent, com.intellij.util.Alarm.ThreadToUse thread) {
    myName = name;
    myMergingTimeSpan = mergingTimeSpan;
  }

  /** Whether each queued piece of work starts the delay anew (here work runs when queued). */
  public void setRestartTimerOnAdd(boolean restart) { }
  /** Whether work runs when queued (true) or after the delay, merged by identity (false). */
  public void setPassThrough(boolean passThrough) { myPassThrough = passThrough; }

  public void queue(Update update) {
    if (myPassThrough) {
      update.run();
      return;
    }
    synchronized (myPending) {
      myPending.put(update.getIdentity(), update);
    }
    TIMER.schedule(() -> runPending(update), myMergingTimeSpan, java.util.concurrent.TimeUnit.MILLISECONDS);
  }

  private void runPending(Update update) {
    synchronized (myPending) {
      if (myPending.get(update.getIdentity()) != update) return;  // merged into a later one, run or cancelled
      myPending.remove(update.getIdentity());
    }
    update.run();
  }

  /** Runs the waiting work now. */
  public void flush() {
    java.util.List<Update> updates;
    synchronized (myPending) {
      updates = new java.util.ArrayList<>(myPending.values());
      myPending.clear();
    }
    updates.forEach(Update::run);
  }

  /** Drops the waiting work. */
  public void cancelAllUpdates() {
    synchronized (myPending) {
      myPending.clear();
    }
  }

  @Override
  public String toString() { return myName; }
}
