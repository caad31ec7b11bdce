// Stand-in for the host IDE's platform: a concurrent map that computes a missing value with its factory (null values are kept too).
package com.intellij.util.containers;

import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.function.Supplier;

public final class ConcurrentFactoryMap {
  private static final Object NULL = new Object();

  private ConcurrentFactoryMap() { }

  @SuppressWarnings("unchecked")
  public static <K, V> ConcurrentMap<K, V> createMap(Function<? super K, ? extends V> computeValue, Supplier<? extends ConcurrentMap<K, V>> mapCreator) {
    return new FactoryMap<>((ConcurrentMap<K, Object>)(ConcurrentMap<K, ?>)mapCreator.get(), computeValue);
  }

  public static <K, V> ConcurrentMap<K, V> createWeakMap(Function<? super K, ? extends V> computeValue) {
    // Keys are held strongly here. The platform's weak map lets a key that is no longer used
    // elsewhere be collected.
    return createMap(computeValue, java.util.concurrent.ConcurrentHashMap::new);
  }

  private static final class FactoryMap<K, V> extends java.util.AbstractMap<K, V> implements ConcurrentMap<K, V> {
    private final ConcurrentMap<K, Object> myMap;
    private final Function<? super K, ? extends V> myCompute;

    FactoryMap(ConcurrentMap<K, Object> map, Function<? super K, ? extends V> compute) {
      myMap = map;
      myCompute = compute;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
      Object value = myMap.get(key);
      if (value == null) {
        V computed = myCompute.apply((K)key);
        Object previous = myMap.putIfAbsent((K)key, computed == null ? NULL : computed);
        value = previous != null ? previous : computed == null ? NULL : computed;
      }
      return value == NULL ? null : (V)value;
    }

    @Override public V put(K key, V value) { throw new UnsupportedOperationException(); }
    @Override public V putIfAbsent(K key, V value) { throw new UnsupportedOperationException(); }
    @Override public boolean remove(Object key, Object value) { return myMap.remove(key, value); }
    @Override public boolean replace(K key, V oldValue, V newValue) { throw new UnsupportedOperationException(); }
    @Override public V replace(K key, V value) { throw new UnsupportedOperationException(); }
    @Override public java.util.Set<Entry<K, V>> entrySet() { throw new UnsupportedOperationException(); }
    /** Forgets every computed value (they are computed again when asked for). */
    @Override public void clear() { myMap.clear(); }
  }
}
