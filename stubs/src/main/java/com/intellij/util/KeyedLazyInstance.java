// Stand-in for the host IDE's platform: an extension bean keyed by a string (a language id, a class name ...) that creates its instance on demand.
package com.intellij.util;

public interface KeyedLazyInstance<T> {
  String getKey();
  T getInstance();
}
