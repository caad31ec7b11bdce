// Stand-in for the host IDE's platform: thread-safe collections whose elements are equal as a strategy tells.
package com.intellij.concurrency;

import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.HashingStrategy;

import java.util.Collections;
import java.util.Set;

public final class ConcurrentCollectionFactory {
  private ConcurrentCollectionFactory() {
  }

  /** A thread-safe map whose keys are equal as the strategy tells. */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createMap(HashingStrategy<? super K> strategy) {
    return new StrategyMap<>(strategy);
  }

  private static final class StrategyMap<K, V> extends java.util.AbstractMap<K, V> implements java.util.concurrent.ConcurrentMap<K, V> {
    private final HashingStrategy<? super K> myStrategy;
    private final java.util.concurrent.ConcurrentHashMap<KeyRef<K>, V> myMap = new java.util.concurrent.ConcurrentHashMap<>();

    StrategyMap(HashingStrategy<? super K> strategy) { myStrategy = strategy; }

    @SuppressWarnings("unchecked")
    private KeyRef<K> ref(Object key) { return new KeyRef<>((K)key, myStrategy); }

    @Override public V get(Object key) { return myMap.get(ref(key)); }
    @Override public V put(K key, V value) { return myMap.put(ref(key), value); }
    @Override public V remove(Object key) { return myMap.remove(ref(key)); }
    @Override public V putIfAbsent(K key, V value) { return myMap.putIfAbsent(ref(key), value); }
    @Override public boolean remove(Object key, Object value) { return myMap.remove(ref(key), value); }
    @Override public boolean replace(K key, V oldValue, V newValue) { return myMap.replace(ref(key), oldValue, newValue); }
    @Override public V replace(K key, V value) { return myMap.replace(ref(key), value); }

    @Override
    public Set<Entry<K, V>> entrySet() {
      Set<Entry<K, V>> entries = new java.util.LinkedHashSet<>();
      for (Entry<KeyRef<K>, V> e : myMap.entrySet()) entries.add(new SimpleImmutableEntry<>(e.getKey().key, e.getValue()));
      return entries;
    }
  }

  private static final class KeyRef<K> {
    final K key;
    final HashingStrategy<? super K> strategy;

    KeyRef(K key, HashingStrategy<? super K> strategy) { this.key = key; this.strategy = strategy; }

    @Override public int hashCode() { return strategy.hashCode(key); }

    @SuppressWarnings("unchecked")
    @Override public boolean equals(Object o) { return o instanceof KeyRef && strategy.equals(key, ((KeyRef<K>)o).key); }
  }

  public static <T> Set<T> createConcurrentSet(HashingStrategy<T> strategy) {
    return Collections.synchronizedSet(ContainerUtil.newTroveSet(strategy));
  }
}
