// Stand-in for the host IDE's platform: a computation giving a value.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public interface Computable<T> extends Supplier<T> {
  T compute();

  @Override
  default T get() { return compute(); }
}
