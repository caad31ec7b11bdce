// Stand-in for the host IDE's platform: a non-null value computed on first use and kept.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public abstract class NotNullLazyValue<T> {
  private T myValue;

  @NotNull
  protected abstract T compute();

  @NotNull
  public T getValue() {
    T value = myValue;
    if (value == null) myValue = value = compute();
    return value;
  }

  @NotNull
  public static <T> NotNullLazyValue<T> createValue(@NotNull Supplier<? extends T> supplier) {
    return new NotNullLazyValue<T>() {
      @Override
      protected @NotNull T compute() {
        return supplier.get();
      }
    };
  }

  @NotNull
  public static <T> NotNullLazyValue<T> createConstantValue(@NotNull T value) {
    return createValue(() -> value);
  }
}
