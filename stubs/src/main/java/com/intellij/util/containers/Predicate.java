// Stand-in for the host IDE's platform: a yes/no test of a value.
package com.intellij.util.containers;

@FunctionalInterface
public interface Predicate<T> {
  boolean apply(T input);
}
