// Stand-in for the host IDE's platform: takes values one by one; false stops the walk.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
