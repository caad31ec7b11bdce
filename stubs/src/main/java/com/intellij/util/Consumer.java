// Stand-in for the host IDE's platform: takes values one by one.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
  void consume(T t);
}
