package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;

import org.jetbrains.annotations.Nullable;

/**
 * A family whose elements are found by the object id the database gives them.
 */
public interface ModIdentifyingFamily<E extends BasicModElement> extends ModFamily<E> {
  @Nullable E getByObjectId(long objectId);

  /**
   * The element of the id read as an int (as the rows of some catalogs give it).
   */
  default @Nullable E getByObjectId(int objectId) {
    // The int widens with its sign: -1 looks up -1L, not 4294967295.
    return getByObjectId((long)objectId);
  }
}
