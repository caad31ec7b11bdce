// Stand-in for the host IDE's platform: a value computed on first use (computing again if two threads race).
package com.intellij.openapi.util;

import java.util.function.Supplier;

public abstract class VolatileNotNullLazyValue<T> {
  private volatile T myValue;

  protected abstract T compute();

  public T getValue() {
    T value = myValue;
    if (value == null) {
      value = compute();
      myValue = value;
    }
    return value;
  }

  public static <T> VolatileNotNullLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return new VolatileNotNullLazyValue<T>() {
      @Override
      protected T compute() { return supplier.get(); }
    };
  }
}
