// Stand-in for the host IDE's platform: a bag of values passed along one computation, by key.
package com.intellij.util;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private final Map<Object, Object> myMap = new HashMap<>();

  public Object get(Object key) { return myMap.get(key); }

  public void put(Object key, Object value) { myMap.put(key, value); }

  @SuppressWarnings("unchecked")
  public <T> T get(Key<T> key) { return (T)myMap.get(key); }

  public <T> void put(Key<T> key, T value) { myMap.put(key, value); }
}
