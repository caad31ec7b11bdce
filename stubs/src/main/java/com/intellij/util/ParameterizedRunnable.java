// Stand-in for the host IDE's platform: a runnable taking a parameter.
package com.intellij.util;

@FunctionalInterface
public interface ParameterizedRunnable<T> {
  void run(T t);
}
