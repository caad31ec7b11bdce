package com.intellij.database.model.basic;

import com.intellij.database.model.families.ModFamily;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A model element that can be changed.
 */
public interface BasicModElement extends BasicElement {
  @Override
  @NotNull BasicModModel getModel();

  @Override
  @Nullable BasicModElement getParent();

  /**
   * With no family by default, isDropped stays false and drop does nothing.
   */
  @Override
  default @Nullable ModFamily<? extends BasicModElement> getParentFamily() {
    return null;
  }

  default void setComment(@Nullable String comment) {}

  default void setOutdated(boolean outdated) {}

  /**
   * Sets every property from its serialized form; a property missing from the map gets its default.
   */
  default void importProperties(@NotNull Map<String, String> properties) {}

  /**
   * Follows the renaming of the element {@code e} (which this element may refer to by name) to {@code newName}.
   */
  /**
   * Whether a refresh marked the element as waiting to be confirmed (see {@link ModFamily#markChildrenAsSyncPending()}).
   */
  default boolean isSyncPending() {
    return false;
  }

  /**
   * Ignores the flag by default, so isSyncPending stays false unless both methods are overridden.
   */
  default void setSyncPending(boolean syncPending) {}

  /**
   * Confirms the element: the refresh found it again.
   */
  default void resetSyncPending() {
    setSyncPending(false);
  }

  /**
   * Whether the element was removed from its family (see {@link #drop()}).
   */
  default boolean isDropped() {
    ModFamily<? extends BasicModElement> family = getParentFamily();
    // An element without a family always counts as present; dropped means its family no longer
    // contains it.
    return family != null && !family.contains(this);
  }

  /**
   * Removes the element from its family.
   */
  default void drop() {
    ModFamily<? extends BasicModElement> family = getParentFamily();
    // Without a family there is nothing to remove from, so the call does nothing.
    if (family != null) family.remove(this);
  }

  /**
   * Ignores the rename unless an implementation overrides it.
   */
  default void fixReference(@NotNull BasicElement e, @NotNull String newName) {}
}
