package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.meta.BasicMetaObject;

import org.jetbrains.annotations.NotNull;

/**
 * A family that can be changed: new elements are created in it (at its end) and elements are removed from it.
 */
public interface ModFamily<E extends BasicModElement> extends Family<E> {
  @NotNull BasicMetaObject getMetaObject();

  /**
   * Creates a new element at the end of this family.
   */
  @NotNull E createNewOne();

  /**
   * Removes the element from this family; false when it was not in it.
   */
  boolean remove(@NotNull BasicModElement element);

  void clear();

  /**
   * Marks every element as waiting for a refresh to confirm it (finding or renewing an element confirms it).
   */
  default void markChildrenAsSyncPending() {
    // Call before a refresh. createOrGet, renew and createOrGetAt clear the mark on what they
    // return, and removeSyncPendingChildren drops the rest.
    for (E e : this) e.setSyncPending(true);
  }

  /**
   * Removes the elements a refresh did not confirm.
   */
  default void removeSyncPendingChildren() {
    // Goes over toList() rather than the family itself while remove changes the family.
    for (E e : toList()) {
      if (e.isSyncPending()) remove(e);
    }
  }

  /**
   * Puts the elements in their natural order: by position where they have one, else by name.
   */
  void sort();
}
