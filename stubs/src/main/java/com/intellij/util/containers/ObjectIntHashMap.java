// Stand-in for the host IDE's platform: a map from objects to ints whose keys a hashing strategy tells apart; a missing key
// gives -1.
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.Map;

public class ObjectIntHashMap<K> {
  private final HashingStrategy<K> myStrategy;
  private final Map<ContainerUtil.StrategyKey<K>, Integer> myMap;

  public ObjectIntHashMap(int initialCapacity, HashingStrategy<K> strategy) {
    myStrategy = strategy;
    myMap = new HashMap<>(initialCapacity);
  }

  public int put(K key, int value) {
    Integer previous = myMap.put(new ContainerUtil.StrategyKey<>(key, myStrategy), value);
    return previous == null ? 0 : previous;
  }

  public int get(K key) {
    Integer value = myMap.get(new ContainerUtil.StrategyKey<>(key, myStrategy));
    return value == null ? -1 : value;
  }
}
