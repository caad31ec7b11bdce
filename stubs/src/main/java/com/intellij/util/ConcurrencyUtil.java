// Stand-in for the host IDE's platform: helpers for executors.
package com.intellij.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConcurrencyUtil {
  private ConcurrencyUtil() { }

  /** The value the map has for the key, else puts and returns the given one. */
  public static <K, V> V cacheOrGet(java.util.concurrent.ConcurrentMap<K, V> map, K key, V value) {
    V previous = map.putIfAbsent(key, value);
    return previous == null ? value : previous;
  }

  /** An executor with one daemon thread of the given name. */
  public static ExecutorService newSingleThreadExecutor(String name) {
    return Executors.newSingleThreadExecutor(r -> {
      Thread thread = new Thread(r, name);
      thread.setDaemon(true);
      return thread;
    });
  }
}
