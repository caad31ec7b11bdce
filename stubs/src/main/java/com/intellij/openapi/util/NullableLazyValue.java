// Stand-in for the host IDE's platform: a value computed on first use and kept, null included.
package com.intellij.openapi.util;

public abstract class NullableLazyValue<T> {
  private boolean myComputed;
  private T myValue;

  protected abstract T compute();

  public T getValue() {
    if (!myComputed) {
      myValue = compute();
      myComputed = true;
    }
    return myValue;
  }

  public static <T> NullableLazyValue<T> createValue(java.util.function.Supplier<? extends T> supplier) {
    return new NullableLazyValue<T>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }
}
