// Stand-in for the host IDE's platform: takes a value, or the exception that came instead of it.
package com.intellij.util;

public interface CatchingConsumer<T, E extends Exception> extends Consumer<T> {
  void consume(E e);
}
