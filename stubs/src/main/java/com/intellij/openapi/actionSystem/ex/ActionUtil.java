// Stand-in for the host IDE's platform: performing an action as the host does: the action's update decides whether it is
// enabled, and the listeners on the application's bus are told before and after.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;

public final class ActionUtil {
  private ActionUtil() { }

  /** Updates the action for the event; true when it is enabled and visible. */
  public static boolean lastUpdateAndCheckDumb(AnAction action, AnActionEvent e, boolean visibilityMatters) {
    e.getPresentation().copyFrom(action.getTemplatePresentation());
    action.update(e);
    return e.getPresentation().isEnabled() && (!visibilityMatters || e.getPresentation().isVisible());
  }

  /** Performs the action when its update leaves it enabled. */
  public static void performActionDumbAware(AnAction action, AnActionEvent e) {
    if (lastUpdateAndCheckDumb(action, e, false)) action.actionPerformed(e);
  }

  public static void performActionDumbAwareWithCallbacks(AnAction action, AnActionEvent e) {
    AnActionListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(AnActionListener.TOPIC);
    publisher.beforeActionPerformed(action, e.getDataContext(), e);
    action.actionPerformed(e);
    publisher.afterActionPerformed(action, e.getDataContext(), e);
  }
}
