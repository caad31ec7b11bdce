package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;

import org.jetbrains.annotations.Nullable;

/**
 * A family whose elements are found by the object id the database gives them.
 */
public interface ModIdentifyingFamily<E extends BasicModElement> extends ModFamily<E> {
  @Nullable E getByObjectId(long objectId);
}
