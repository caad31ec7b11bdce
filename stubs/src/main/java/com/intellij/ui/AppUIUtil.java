// Stand-in for the host IDE's platform: UI helpers of the application.
package com.intellij.ui;

import javax.swing.SwingUtilities;

public final class AppUIUtil {
  private AppUIUtil() { }

  /** Runs the runnable on the event dispatch thread (at once when already there). */
  public static void invokeOnEdt(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }
}
