// Stand-in for the host IDE's platform: reports a run that could not start (as a notification of the run's tool window).
package com.intellij.execution.runners;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.project.Project;

public final class ExecutionUtil {
  private ExecutionUtil() {
  }

  public static void handleExecutionError(Project project, String toolWindowId, String taskName, Throwable e) {
    String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
    // A notification on the bus here; the platform shows a balloon on the tool window.
    Notifications.Bus.notify(new Notification(toolWindowId == null ? "Execution" : toolWindowId, "Cannot run " + taskName, message,
                                              NotificationType.ERROR), project);
  }
}
