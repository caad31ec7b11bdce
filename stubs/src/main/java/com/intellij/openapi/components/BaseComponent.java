// Stand-in for the host IDE's platform: a component told when it is created and when it is disposed.
package com.intellij.openapi.components;

public interface BaseComponent {
  default void initComponent() { }
  default void disposeComponent() { }
}
