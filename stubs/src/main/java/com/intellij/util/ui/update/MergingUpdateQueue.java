// Stand-in for the host IDE's platform: a queue that runs work after a delay, once for work of the same identity queued meanwhile.
// Here each piece of work runs when it is queued.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public class MergingUpdateQueue {
  private final String myName;

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent,
                            JComponent activationComponent, boolean executeInDispatchThread) {
    myName = name;
  }


  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent,
                            JComponent activationComponent, com.intellij.util.Alarm.ThreadToUse thread) {
    myName = name;
  }

  /** Whether each queued piece of work starts the delay anew (here work runs when queued). */
  public void setRestartTimerOnAdd(boolean restart) { }
  public void queue(Update update) { update.run(); }

  @Override
  public String toString() { return myName; }
}
