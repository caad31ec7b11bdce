package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Balloons of web deployment, in the group of the tool window the id provider names.
 */
public final class DeploymentNotifier {
  private DeploymentNotifier() {
  }

  public static void notifyWithBalloon(@Nullable String title, @NotNull String content, @NotNull NotificationType type,
                                       @Nullable NotificationListener listener, @Nullable Project project,
                                       @NotNull Supplier<String> toolWindowIdProvider) {
    // The group id is read from the provider on each call, so the balloon goes to the group it
    // names at that moment. Title, listener and project may be null.
    new Notification(toolWindowIdProvider.get(), title, content, type, listener).notify(project);
  }
}
