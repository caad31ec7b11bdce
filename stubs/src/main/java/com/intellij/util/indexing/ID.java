// Stand-in for the host IDE's platform: the name of a file-based index.
package com.intellij.util.indexing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ID<K, V> {
  private static final Map<String, ID<?, ?>> ourIds = new ConcurrentHashMap<>();
  private final String myName;

  protected ID(String name) { myName = name; }

  @SuppressWarnings("unchecked")
  public static <K, V> ID<K, V> create(String name) { return (ID<K, V>)ourIds.computeIfAbsent(name, ID::new); }

  @Override
  public String toString() { return myName; }
}
