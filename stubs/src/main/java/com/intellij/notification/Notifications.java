// Stand-in for the host IDE's platform: the notifications shown (a balloon and the event log): every one is published on the
// application's bus, where the start's verbs listen.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

public interface Notifications {
  Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class);

  void notify(Notification notification);

  final class Bus {
    private Bus() { }

    /**
     * Ignores the project and always uses the application's bus; the platform publishes on a given
     * project's own bus.
     */
    public static void notify(Notification notification, Project project) {
      ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).notify(notification);
    }
  }
}
