// Stand-in for the host IDE's platform: tells whether the caller is on the event dispatch thread.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;

public class EdtInvocationManager {
  private static final EdtInvocationManager INSTANCE = new EdtInvocationManager();

  public static EdtInvocationManager getInstance() {
    return INSTANCE;
  }

  /** Runs the task on the event dispatch thread and waits for it. */
  public void invokeAndWait(Runnable task) throws InterruptedException, java.lang.reflect.InvocationTargetException {
    if (SwingUtilities.isEventDispatchThread()) task.run();
    else SwingUtilities.invokeAndWait(task);
  }

  public boolean isEventDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }
}
