// Stand-in for the host IDE's platform: a connection to a message bus holding its subscriptions until it is disconnected or disposed.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBusConnection implements Disposable {
  private final MessageBus myBus;
  private final List<Map.Entry<Topic<?>, Object>> mySubscriptions = new CopyOnWriteArrayList<>();

  MessageBusConnection(MessageBus bus) { myBus = bus; }

  public <L> void subscribe(Topic<L> topic, L handler) { mySubscriptions.add(Map.entry(topic, handler)); }

  void collectHandlers(Topic<?> topic, List<Object> result) {
    for (Map.Entry<Topic<?>, Object> subscription : mySubscriptions) if (subscription.getKey() == topic) result.add(subscription.getValue());
  }

  public void disconnect() {
    mySubscriptions.clear();
    myBus.myConnections.remove(this);
  }

  @Override
  public void dispose() { disconnect(); }
}
