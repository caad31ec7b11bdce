// Stand-in for the host IDE's platform: processes two values; false stops the caller's iteration.
package com.intellij.util;

@FunctionalInterface
public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
