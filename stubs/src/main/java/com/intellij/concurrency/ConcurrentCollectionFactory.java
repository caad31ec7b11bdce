// Stand-in for the host IDE's platform: thread-safe collections whose elements are equal as a strategy tells.
package com.intellij.concurrency;

import com.intellij.util.containers.HashingStrategy;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ConcurrentCollectionFactory {
  private ConcurrentCollectionFactory() {
  }

  public static <T> Set<T> createConcurrentSet(HashingStrategy<T> strategy) {
    return Collections.synchronizedSet(new AbstractSet<T>() {
      private final Map<Key<T>, T> myMap = new LinkedHashMap<>();

      @SuppressWarnings("unchecked")
      private Key<T> key(Object o) {
        return new Key<>((T)o, strategy);
      }

      @Override public boolean add(T o) { return myMap.putIfAbsent(key(o), o) == null; }
      @Override public boolean contains(Object o) { return myMap.containsKey(key(o)); }
      @Override public boolean remove(Object o) { return myMap.remove(key(o)) != null; }
      @Override public Iterator<T> iterator() { return myMap.values().iterator(); }
      @Override public int size() { return myMap.size(); }
    });
  }

  private static final class Key<T> {
    private final T myValue;
    private final HashingStrategy<T> myStrategy;

    Key(T value, HashingStrategy<T> strategy) {
      myValue = value;
      myStrategy = strategy;
    }

    @Override
    public int hashCode() {
      return myStrategy.hashCode(myValue);
    }

    @Override
    public boolean equals(Object o) {
      @SuppressWarnings("unchecked") Key<T> other = o instanceof Key ? (Key<T>)o : null;
      return other != null && myStrategy.equals(myValue, other.myValue);
    }
  }
}
