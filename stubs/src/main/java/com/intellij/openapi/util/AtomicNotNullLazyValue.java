// Stand-in for the host IDE's platform: a non-null lazy value that several threads may ask for; it is computed once.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public abstract class AtomicNotNullLazyValue<T> extends NotNullLazyValue<T> {
  @NotNull
  @Override
  public synchronized T getValue() {
    return super.getValue();
  }

  @NotNull
  public static <T> AtomicNotNullLazyValue<T> createValue(@NotNull Supplier<? extends T> supplier) {
    return new AtomicNotNullLazyValue<T>() {
      @Override
      protected @NotNull T compute() {
        return supplier.get();
      }
    };
  }
}
