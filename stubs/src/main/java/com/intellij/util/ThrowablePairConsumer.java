// Stand-in for the host IDE's platform: takes two values, may throw.
package com.intellij.util;

@FunctionalInterface
public interface ThrowablePairConsumer<S, T, E extends Throwable> {
  void consume(S s, T t) throws E;
}
