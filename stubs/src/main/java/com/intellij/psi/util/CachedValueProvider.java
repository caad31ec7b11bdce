// Stand-in for the host IDE's platform: computes a value kept on an element until what it depends on changes.
package com.intellij.psi.util;

@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    private final T myValue;
    private final Object[] myDependencies;

    public Result(T value, Object... dependencies) {
      myValue = value;
      myDependencies = dependencies;
    }

    public static <T> Result<T> create(T value, Object... dependencies) { return new Result<>(value, dependencies); }

    public T getValue() { return myValue; }
    public Object[] getDependencyItems() { return myDependencies; }
  }
}
