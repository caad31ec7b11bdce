// Stand-in for the host IDE's platform: gives a value on demand.
package com.intellij.openapi.util;

public interface Getter<T> {
  T get();
}
