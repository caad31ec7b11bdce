// Stand-in for the host IDE's platform: a user data holder with atomic updates.
package com.intellij.openapi.util;

public interface UserDataHolderEx extends UserDataHolder {
  /** Puts the value when the key has none; the value the key has afterwards. */
  <T> T putUserDataIfAbsent(Key<T> key, T value);

  /** Sets the key to the new value when it has the old one (null: none); whether it did. */
  <T> boolean replace(Key<T> key, T oldValue, T newValue);
}
