// Stand-in for the host IDE's platform: a map from a key to a collection of values, with only the members the parts call.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap = new LinkedHashMap<>();

  public static <K, V> MultiMap<K, V> create() { return new MultiMap<>(); }

  public void putValue(K key, V value) { myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }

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
}
