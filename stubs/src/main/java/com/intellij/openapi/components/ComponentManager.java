// Stand-in for the host IDE's platform: something that holds services and components (the application, a project).
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(Class<T> serviceClass);
  @Override
  default void dispose() { }
}
