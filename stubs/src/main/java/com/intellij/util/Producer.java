// Stand-in for the host IDE's platform: produces a value.
package com.intellij.util;

public interface Producer<T> {
  T produce();
}
