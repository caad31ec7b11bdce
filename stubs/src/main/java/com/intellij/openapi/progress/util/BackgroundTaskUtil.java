// Stand-in for the host IDE's platform: helpers for background work: publishing on the application's message bus.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;

public final class BackgroundTaskUtil {
  private BackgroundTaskUtil() { }

  /** The publisher of the topic on the application's bus (the listeners are told at once). */
  public static <L> L syncPublisher(Topic<L> topic) {
    return ApplicationManager.getApplication().getMessageBus().syncPublisher(topic);
  }
}
