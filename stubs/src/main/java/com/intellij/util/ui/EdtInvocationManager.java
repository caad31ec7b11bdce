// Stand-in for the host IDE's platform: tells whether the caller is on the event dispatch thread.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;

public class EdtInvocationManager {
  private static final EdtInvocationManager INSTANCE = new EdtInvocationManager();

  public static EdtInvocationManager getInstance() {
    return INSTANCE;
  }

  public boolean isEventDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }
}
