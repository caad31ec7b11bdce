package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Positions of rows or of columns in a grid's model (the type parameter tells which), in ascending order.
 */
public final class ModelIndexSet<T> {
  private final List<ModelIndex<T>> myIndices;

  private ModelIndexSet(@NotNull List<ModelIndex<T>> indices) {
    // The list is built inside this class and only exposed read-only, so a set never changes.
    myIndices = Collections.unmodifiableList(indices);
  }

  /**
   * The positions from (inclusive) to (exclusive).
   */
  @NotNull
  public static <T> ModelIndexSet<T> forRange(int from, int to) {
    // forRange(2, 5) holds 2, 3 and 4; from >= to gives an empty set.
    List<ModelIndex<T>> indices = new ArrayList<>();
    for (int i = from; i < to; i++) indices.add(ModelIndex.forColumn(i));
    return new ModelIndexSet<>(indices);
  }

  @NotNull
  public List<ModelIndex<T>> asList() {
    return myIndices;
  }
}
