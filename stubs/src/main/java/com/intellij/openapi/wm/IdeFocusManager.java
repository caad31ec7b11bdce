// Stand-in for the host IDE's platform: focus handling. Headless, focus is always settled, so the work is queued on
// the event dispatch thread at once.
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;

public final class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static IdeFocusManager getGlobalInstance() { return INSTANCE; }

  public void doWhenFocusSettlesDown(Runnable runnable, ModalityState modality) {
    ApplicationManager.getApplication().invokeLater(runnable, modality);
  }
}
