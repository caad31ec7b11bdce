package com.intellij.database.schemaEditor.model;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * The keys of a table in the editor's model, one of them (or none) its primary key.
 */
public class DeKeysSet extends ListSetImpl<DeTableKey> {
  private @Nullable DeTableKey myPrimaryKey;

  public @Nullable DeTableKey getPrimaryKey() {
    return myPrimaryKey;
  }

  /**
   * Makes the key the primary one (null: none), adding it to the keys.
   */
  public void setPrimaryKey(@Nullable DeTableKey key) {
    myPrimaryKey = key;
    // A primary key is always one of the keys; null only clears the mark and leaves the old key in
    // the set.
    if (key != null) add(key);
  }

  public void setKeys(Collection<DeTableKey> keys) {
    clear();
    addAll(keys);
  }

  @Override
  public void clear() {
    super.clear();
    myPrimaryKey = null;
  }

  @Override
  public boolean remove(Object o) {
    // By identity: removing the primary key unmarks it, so it never points outside the set.
    if (o == myPrimaryKey) myPrimaryKey = null;
    return super.remove(o);
  }
}
