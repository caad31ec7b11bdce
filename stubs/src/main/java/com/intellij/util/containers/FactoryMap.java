// Stand-in for the host IDE's platform: a map whose get makes (and keeps) the value of a key it does not hold yet.
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.function.Function;

public final class FactoryMap {
  private FactoryMap() { }

  public static <K, V> java.util.Map<K, V> create(Function<? super K, ? extends V> factory) {
    return new HashMap<K, V>() {
      @SuppressWarnings("unchecked")
      @Override
      public V get(Object key) {
        return computeIfAbsent((K)key, factory);
      }
    };
  }
}
