// Stand-in for the host IDE's platform: subscribing to a topic of the application's bus for as long as a disposable lives.
package com.intellij.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

public final class Topics {
  private Topics() { }

  public static <L> MessageBusConnection subscribe(Topic<L> topic, Disposable parentDisposable, L handler) {
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect(parentDisposable);
    connection.subscribe(topic, handler);
    return connection;
  }
}
