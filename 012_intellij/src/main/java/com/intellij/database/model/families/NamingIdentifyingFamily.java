package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;

import org.jetbrains.annotations.Nullable;

/**
 * A naming family whose elements also carry the database's object id.
 */
public interface NamingIdentifyingFamily<E extends BasicElement> extends NamingFamily<E> {
  /**
   * Null when no element carries that object id.
   */
  @Nullable E getByObjectId(long objectId);
}
