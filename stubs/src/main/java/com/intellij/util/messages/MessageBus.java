// Stand-in for the host IDE's platform: a message bus. A publisher calls every handler subscribed on this bus and, for a topic
// broadcast to children, on the buses below it (each project's bus is below the application's), in subscription order.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
  private final List<MessageBus> myChildren = new CopyOnWriteArrayList<>();
  final List<MessageBusConnection> myConnections = new CopyOnWriteArrayList<>();

  public MessageBus(MessageBus parent) {
    if (parent != null) parent.myChildren.add(this);
  }

  public MessageBusConnection connect() {
    MessageBusConnection connection = new MessageBusConnection(this);
    myConnections.add(connection);
    return connection;
  }

  public MessageBusConnection connect(Disposable parentDisposable) {
    MessageBusConnection connection = connect();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    return (L)Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      List<Object> handlers = new ArrayList<>();
      collectHandlers(topic, handlers);
      for (Object handler : handlers) {
        try {
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    });
  }

  private void collectHandlers(Topic<?> topic, List<Object> result) {
    for (MessageBusConnection connection : myConnections) connection.collectHandlers(topic, result);
    if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_CHILDREN) {
      for (MessageBus child : myChildren) child.collectHandlers(topic, result);
    }
  }
}
