// Stand-in for the host IDE's platform: the plain user data holder.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class UserDataHolderBase implements UserDataHolderEx {
  // each made on its first put: most holders (a tree's nodes, a library's elements) never get any
  private volatile Map<Key<?>, Object> myUserData;
  private volatile Map<Key<?>, Object> myCopyableUserData;
  @SuppressWarnings("rawtypes")
  private static final AtomicReferenceFieldUpdater<UserDataHolderBase, Map> USER_DATA =
    AtomicReferenceFieldUpdater.newUpdater(UserDataHolderBase.class, Map.class, "myUserData");
  @SuppressWarnings("rawtypes")
  private static final AtomicReferenceFieldUpdater<UserDataHolderBase, Map> COPYABLE_USER_DATA =
    AtomicReferenceFieldUpdater.newUpdater(UserDataHolderBase.class, Map.class, "myCopyableUserData");

  private Map<Key<?>, Object> userData() {
    if (myUserData == null) USER_DATA.compareAndSet(this, null, new ConcurrentHashMap<>());
    return myUserData;
  }

  private Map<Key<?>, Object> copyableUserData() {
    if (myCopyableUserData == null) COPYABLE_USER_DATA.compareAndSet(this, null, new ConcurrentHashMap<>());
    return myCopyableUserData;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    Map<Key<?>, Object> data = myUserData;
    T value = data == null ? null : (T)data.get(key);
    // a key with a default value gets it the first time it is asked for
    if (value == null && key instanceof KeyWithDefaultValue) value = putUserDataIfAbsent(key, ((KeyWithDefaultValue<T>)key).getDefaultValue());
    return value;
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    Map<Key<?>, Object> data = value == null ? myUserData : userData();
    if (value == null) { if (data != null) data.remove(key); } else data.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T putUserDataIfAbsent(Key<T> key, T value) {
    Object previous = userData().putIfAbsent(key, value);
    return previous == null ? value : (T)previous;
  }

  @Override
  public synchronized <T> boolean replace(Key<T> key, T oldValue, T newValue) {
    Map<Key<?>, Object> data = myUserData;
    Object current = data == null ? null : data.get(key);
    if (current == null ? oldValue != null : !current.equals(oldValue)) return false;
    putUserData(key, newValue);
    return true;
  }

  /** Forgets all user data (a clone calls it so as not to share the original's); the copyable data is copied. */
  protected void clearUserData() {
    Map<Key<?>, Object> copyable = myCopyableUserData;
    myUserData = null;
    if (copyable != null) myCopyableUserData = new ConcurrentHashMap<>(copyable);
  }

  /** Data that goes with the holder's copies (a clone keeps a copy of the map). */
  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(Key<T> key) {
    Map<Key<?>, Object> data = myCopyableUserData;
    return data == null ? null : (T)data.get(key);
  }

  public <T> void putCopyableUserData(Key<T> key, T value) {
    Map<Key<?>, Object> data = value == null ? myCopyableUserData : copyableUserData();
    if (value == null) { if (data != null) data.remove(key); } else data.put(key, value);
  }
}
