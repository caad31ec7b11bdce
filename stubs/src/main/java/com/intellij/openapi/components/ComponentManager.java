// Stand-in for the host IDE's platform: something that holds services and components (the application, a project) and has a message bus.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(Class<T> serviceClass);
  /** The component registered under the class (its interface-class), created on first use, or null. */
  <T> T getComponent(Class<T> componentClass);
  MessageBus getMessageBus();
  /**
   * Always false here, even after dispose; the platform's turns true once disposed.
   */
  default boolean isDisposed() { return false; }

  /** The condition that holds once this is disposed (queued work given it is dropped then). */
  default com.intellij.openapi.util.Condition<?> getDisposed() { return o -> isDisposed(); }
  @Override
  default void dispose() { }
}
