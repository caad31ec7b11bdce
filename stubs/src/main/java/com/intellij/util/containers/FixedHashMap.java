// Stand-in for the host IDE's platform: a map keeping at most a given number of entries, dropping the eldest.
package com.intellij.util.containers;

import java.util.LinkedHashMap;
import java.util.Map;

public class FixedHashMap<K, V> extends LinkedHashMap<K, V> {
  private final int mySize;

  public FixedHashMap(int size) { mySize = size; }

  @Override
  protected boolean removeEldestEntry(Map.Entry<K, V> eldest) { return size() > mySize; }
}
