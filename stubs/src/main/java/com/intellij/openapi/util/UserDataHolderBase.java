// Stand-in for the host IDE's platform: the plain user data holder.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolderEx {
  private Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  private Map<Key<?>, Object> myCopyableUserData = new ConcurrentHashMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    T value = (T)myUserData.get(key);
    // a key with a default value gets it the first time it is asked for
    if (value == null && key instanceof KeyWithDefaultValue) value = putUserDataIfAbsent(key, ((KeyWithDefaultValue<T>)key).getDefaultValue());
    return value;
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key); else myUserData.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T putUserDataIfAbsent(Key<T> key, T value) {
    Object previous = myUserData.putIfAbsent(key, value);
    return previous == null ? value : (T)previous;
  }

  @Override
  public synchronized <T> boolean replace(Key<T> key, T oldValue, T newValue) {
    Object current = myUserData.get(key);
    if (current == null ? oldValue != null : !current.equals(oldValue)) return false;
    putUserData(key, newValue);
    return true;
  }

  /** Forgets all user data (a clone calls it so as not to share the original's); the copyable data is copied. */
  protected void clearUserData() {
    myUserData = new ConcurrentHashMap<>();
    myCopyableUserData = new ConcurrentHashMap<>(myCopyableUserData);
  }

  /** Data that goes with the holder's copies (a clone keeps a copy of the map). */
  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(Key<T> key) { return (T)myCopyableUserData.get(key); }

  public <T> void putCopyableUserData(Key<T> key, T value) {
    if (value == null) myCopyableUserData.remove(key); else myCopyableUserData.put(key, value);
  }
}
