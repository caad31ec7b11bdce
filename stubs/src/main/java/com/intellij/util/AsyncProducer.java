// Stand-in for the host IDE's platform: gives a value to a consumer when it has one (perhaps later).
package com.intellij.util;

public interface AsyncProducer<T> {
  void produce(Consumer<? super T> consumer);
}
