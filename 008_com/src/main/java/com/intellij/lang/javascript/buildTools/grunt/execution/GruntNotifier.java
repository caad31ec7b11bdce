/*
 * Reports the outcome of a Grunt watch run to the user after a short delay, then refreshes the
 * local file system. scheduleNotification is the entry point: it replaces any pending request with
 * one that calls doNotify 300 ms later on the Swing thread. doNotify posts an IDE notification in
 * the Grunt Console group and a system notification. It compares the result with myPrevSuccess so
 * the in-IDE popup is muted when the outcome has not changed. myPrevSuccess is read and written
 * only by doNotify, which runs only from the alarm's Swing-thread requests.
 */
package com.intellij.lang.javascript.buildTools.grunt.execution;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationsConfiguration;
import com.intellij.notification.impl.NotificationSettings;
import com.intellij.notification.impl.NotificationsConfigurationImpl;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.ui.SystemNotifications;
import com.intellij.util.Alarm;

import org.jetbrains.annotations.NotNull;

public class GruntNotifier {

  private static final NotificationGroup NOTIFICATION_GROUP =
    new NotificationGroup("Grunt Console", NotificationDisplayType.NONE, true, ToolWindowId.RUN);

  private final Project myProject;
  private final Alarm myAlarm;
  /**
   * Starts true, so the first successful result counts as unchanged and its popup is muted, while
   * a first failure is shown.
   */
  private boolean myPrevSuccess = true;

  public GruntNotifier(@NotNull Project project) {
    myProject = project;
    myAlarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD);
  }

  public void scheduleNotification(boolean success) {
    // Cancelling first collapses bursts: calls at 0 ms and 100 ms leave a single doNotify, run at
    // about 400 ms with the second result. ModalityState.any() lets it run even while a modal
    // dialog is open.
    myAlarm.cancelAllRequests();
    myAlarm.addRequest(() -> doNotify(success), 300, ModalityState.any());
  }

  private void doNotify(boolean success) {
    // The request can fire after the project has closed; then nothing is reported and
    // myPrevSuccess is left unchanged.
    if (myProject.isDisposed()) {
      return;
    }
    NotificationGroup group = NOTIFICATION_GROUP;
    NotificationSettings oldSettings = null;
    // Same result as last time: temporarily suppress the popup, restore the settings afterwards
    if (myPrevSuccess == success) {
      NotificationsConfiguration notificationsConfiguration = NotificationsConfiguration.getNotificationsConfiguration();
      // Saved so the user's display type can be put back after notify; only the display type is
      // overridden, and the log and read-aloud flags are passed through unchanged.
      oldSettings = NotificationsConfigurationImpl.getSettings(group.getDisplayId());
      notificationsConfiguration.changeSettings(
        oldSettings.getGroupId(), NotificationDisplayType.NONE, oldSettings.isShouldLog(), oldSettings.isShouldReadAloud());
    }

    String message = formatMessage(success);
    Notification notification = group.createNotification(message, success ? MessageType.INFO : MessageType.ERROR);
    notification.notify(myProject);
    // The system notification is posted whether or not the in-IDE popup was muted.
    SystemNotifications.getInstance().notify("Grunt Console", message, "");

    if (oldSettings != null) {
      NotificationsConfiguration notificationsConfiguration = NotificationsConfiguration.getNotificationsConfiguration();
      notificationsConfiguration.changeSettings(
        oldSettings.getGroupId(), oldSettings.getDisplayType(), oldSettings.isShouldLog(), oldSettings.isShouldReadAloud());
    }
    myPrevSuccess = success;
    // refresh(true) requests an asynchronous refresh, started on a pooled thread so the Swing
    // thread is not held up; this lets the IDE see files the Grunt task wrote.
    synchronizeFS();
  }

  private static void synchronizeFS() {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      LocalFileSystem.getInstance().refresh(true);
    });
  }

  private static String formatMessage(boolean success) {
    if (success) {
      return "Task \"watch\" passed";
    }
    return "Task \"watch\" failed";
  }
}
