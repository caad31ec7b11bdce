// Stand-in for the host IDE's platform: a concurrent map of int keys.
package com.intellij.util.containers;

import java.util.concurrent.ConcurrentHashMap;

public interface ConcurrentIntObjectMap<V> {
  V get(int key);

  V put(int key, V value);

  /** Puts the value unless the key has one; the value there before, or null. */
  V putIfAbsent(int key, V value);

  final class Impl<V> implements ConcurrentIntObjectMap<V> {
    private final ConcurrentHashMap<Integer, V> myMap = new ConcurrentHashMap<>();

    @Override public V get(int key) { return myMap.get(key); }
    @Override public V put(int key, V value) { return myMap.put(key, value); }
    @Override public V putIfAbsent(int key, V value) { return myMap.putIfAbsent(key, value); }
  }
}
