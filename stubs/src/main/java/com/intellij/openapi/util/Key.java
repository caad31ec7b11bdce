// Stand-in for the host IDE's platform: a typed key of user data, with only the members the parts call.
package com.intellij.openapi.util;

public class Key<T> {
  private final String myName;

  public Key(String name) { myName = name; }
  public static <T> Key<T> create(String name) { return new Key<>(name); }
  /** The holder's value of this key (null when the holder is null). */
  public T get(UserDataHolder holder) { return holder == null ? null : holder.getUserData(this); }
  /** The map's value of this key (null when the map is null). */
  @SuppressWarnings("unchecked")
  public T get(java.util.Map<? extends Key<?>, ?> holder) { return holder == null ? null : (T)holder.get(this); }
  /** The holder's value of this key, which must be there. */
  public T getRequired(UserDataHolder holder) { return java.util.Objects.requireNonNull(holder.getUserData(this), myName); }
  public void set(UserDataHolder holder, T value) { if (holder != null) holder.putUserData(this, value); }

  public void set(java.util.Map<Key<?>, Object> holder, T value) {
    if (value == null) holder.remove(this);
    else holder.put(this, value);
  }
  @Override
  public String toString() { return myName; }
}
