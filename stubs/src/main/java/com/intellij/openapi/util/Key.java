// Stand-in for the host IDE's platform: a typed key of user data, with only the members the parts call.
package com.intellij.openapi.util;

public class Key<T> {
  private final String myName;

  public Key(String name) { myName = name; }
  public static <T> Key<T> create(String name) { return new Key<>(name); }
  /** The holder's value of this key (null when the holder is null). */
  public T get(UserDataHolder holder) { return holder == null ? null : holder.getUserData(this); }
  @Override
  public String toString() { return myName; }
}
