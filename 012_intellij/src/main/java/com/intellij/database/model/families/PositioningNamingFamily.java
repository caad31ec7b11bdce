package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A naming family whose order is the elements' position (columns, arguments).
 */
public interface PositioningNamingFamily<E extends BasicElement> extends NamingFamily<E> {
  /**
   * The elements with the given names, in the order of the names; a name that no element has gives null at its place.
   */
  @NotNull List<E> get(@NotNull List<String> names);

  /**
   * The element at that position as the database numbers it (its position property), or null.
   */
  @Nullable E getByNaturalPosition(int position);
}
