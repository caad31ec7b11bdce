// Stand-in for the host IDE's platform: makes arrays of an element type.
package com.intellij.util;

@FunctionalInterface
public interface ArrayFactory<T> {
  T[] create(int count);
}
