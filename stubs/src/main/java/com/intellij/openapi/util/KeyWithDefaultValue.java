// Stand-in for the host IDE's platform: a key whose value a holder creates (once) when it has none.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public abstract class KeyWithDefaultValue<T> extends Key<T> {
  public KeyWithDefaultValue(String name) { super(name); }

  public abstract T getDefaultValue();

  public static <T> KeyWithDefaultValue<T> create(String name, Supplier<? extends T> supplier) {
    return new KeyWithDefaultValue<T>(name) {
      @Override
      public T getDefaultValue() { return supplier.get(); }
    };
  }
}
