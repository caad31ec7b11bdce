// Stand-in for the host IDE's platform: a multi-map safe for several threads (each operation holds the map's lock; get gives a copy).
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;

public class ConcurrentMultiMap<K, V> extends MultiMap<K, V> {
  public static <K, V> ConcurrentMultiMap<K, V> create() { return new ConcurrentMultiMap<>(); }

  @Override public synchronized void putValue(K key, V value) { super.putValue(key, value); }
  @Override public synchronized Collection<V> get(K key) { return new ArrayList<>(super.get(key)); }
  @Override public synchronized Collection<V> remove(K key) { return super.remove(key); }
  @Override public synchronized boolean containsKey(K key) { return super.containsKey(key); }
  @Override public synchronized boolean isEmpty() { return super.isEmpty(); }
  @Override public synchronized Collection<V> getModifiable(K key) { return super.getModifiable(key); }
}
