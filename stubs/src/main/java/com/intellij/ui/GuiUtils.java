// Stand-in for the host IDE's platform: helpers of the user interface: work for the event dispatch thread.
package com.intellij.ui;

import com.intellij.openapi.application.ModalityState;
import com.intellij.util.ui.UIUtil;

public final class GuiUtils {
  private GuiUtils() { }

  /** Runs the runnable on the event dispatch thread: now when on it, else later. */
  public static void invokeLaterIfNeeded(Runnable runnable, ModalityState modalityState) {
    // The modality state is ignored here.
    UIUtil.invokeLaterIfNeeded(runnable);
  }

  /** As above, unless the condition holds by then (e.g. the project was disposed). */
  public static void invokeLaterIfNeeded(Runnable runnable, ModalityState modalityState, com.intellij.openapi.util.Condition<?> expired) {
    UIUtil.invokeLaterIfNeeded(() -> { if (!expired.value(null)) runnable.run(); });
  }
}
