// Stand-in for the host IDE's platform: a map from a key to a collection of values, with only the members the parts call.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiMap<K, V> {
  /**
   * Every map made here keeps its keys in the order they were put, unlike the platform's
   * MultiMap.create(), which keeps no key order.
   */
  private final Map<K, Collection<V>> myMap = new LinkedHashMap<>();
  private boolean mySets;

  public static <K, V> MultiMap<K, V> create() { return new MultiMap<>(); }

  /** A map that keeps few values per key compactly (a plain map here). */
  public static <K, V> MultiMap<K, V> createSmart() { return new MultiMap<>(); }

  /** An empty map (a new one here). */
  public static <K, V> MultiMap<K, V> empty() { return new MultiMap<>(); }

  public void putValues(K key, Collection<? extends V> values) { getModifiable(key).addAll(values); }

  /** A map whose values under a key are a set (in the order they were put). */
  public static <K, V> MultiMap<K, V> createSet() {
    MultiMap<K, V> map = new MultiMap<>();
    map.mySets = true;
    return map;
  }

  /** A map with keys in the order put, whose values under a key are a set in the order they were put. */
  public static <K, V> MultiMap<K, V> createLinkedSet() { return createSet(); }

  public void putValue(K key, V value) { getModifiable(key).add(value); }

  /** The values under the key, as the collection the map keeps (made empty when the key has none). */
  public Collection<V> getModifiable(K key) {
    return myMap.computeIfAbsent(key, k -> createCollection());
  }

  /** The collection a key's values are kept in. */
  protected Collection<V> createCollection() { return mySets ? new java.util.LinkedHashSet<>() : new ArrayList<>(); }

  /** Removes the key; its values, or null when it had none. */
  public Collection<V> remove(K key) { return myMap.remove(key); }

  public boolean isEmpty() { return myMap.isEmpty(); }

  /** Adds each entry's value under its key. */
  public void putAllValues(Map<? extends K, ? extends V> from) {
    for (Map.Entry<? extends K, ? extends V> entry : from.entrySet()) putValue(entry.getKey(), entry.getValue());
  }

  public Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values == null ? Collections.emptyList() : values;
  }

  @Override
  public String toString() { return myMap.toString(); }

  public Set<K> keySet() { return myMap.keySet(); }

  public boolean containsKey(K key) { return myMap.containsKey(key); }

  /** Puts the values under the key in place of those it had. */
  public void put(K key, Collection<? extends V> values) { myMap.remove(key); getModifiable(key).addAll(values); }

  /** Every value, key after key. */
  public Collection<V> values() {
    List<V> result = new ArrayList<>();
    for (Collection<V> values : myMap.values()) result.addAll(values);
    return result;
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet() { return myMap.entrySet(); }

  /**
   * This counts values, not keys as the platform's MultiMap does.
   */
  public int size() { int n = 0; for (Collection<V> values : myMap.values()) n += values.size(); return n; }

  @Override
  public boolean equals(Object o) { return o instanceof MultiMap && myMap.equals(((MultiMap<?, ?>)o).myMap); }

  @Override
  public int hashCode() { return myMap.hashCode(); }
}
