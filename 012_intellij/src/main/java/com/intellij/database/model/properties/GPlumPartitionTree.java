package com.intellij.database.model.properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of a Greenplum table's partitions, by object id; 0 stands for the table itself (the root).
 */
public final class GPlumPartitionTree {
  /**
   * Keyed by child, so a partition has one parent. Adding a child again replaces its parent but
   * keeps its first place in the order.
   */
  private final Map<Long, Long> myParents = new LinkedHashMap<>();

  /**
   * Records that {@code child} is a partition of {@code parent} (0 for the table).
   */
  public void addEdge(long parent, long child) {
    myParents.put(child, parent);
  }

  /**
   * The parent of the partition: 0 for a top partition or an unknown id.
   */
  public long getParent(long child) {
    Long parent = myParents.get(child);
    // An unknown id and a top partition both give 0 and cannot be told apart.
    return parent == null ? 0 : parent;
  }

  public long @NotNull [] getChildrenAsArray(long parent) {
    List<Long> children = new ArrayList<>();
    for (Map.Entry<Long, Long> e : myParents.entrySet()) {
      // Children come in edge order; parent 0 gives the top partitions.
      if (e.getValue() == parent) children.add(e.getKey());
    }
    long[] result = new long[children.size()];
    for (int i = 0; i < result.length; i++) result[i] = children.get(i);
    return result;
  }

  /**
   * One "parent:child" pair per edge, separated by commas, in the order the edges were added.
   */
  public @NotNull String serialize() {
    StringBuilder b = new StringBuilder();
    for (Map.Entry<Long, Long> e : myParents.entrySet()) {
      if (b.length() > 0) b.append(',');
      // Edges (0,5) then (5,7) write "0:5,5:7".
      b.append(e.getValue()).append(':').append(e.getKey());
    }
    return b.toString();
  }

  /**
   * Adds the edges of a text written by {@link #serialize()}; pieces that are no edge are skipped.
   */
  public void deserialize(@Nullable String text) {
    if (text == null) return;
    // Adds to the edges already present rather than replacing them. An empty text gives one empty
    // piece, which is skipped.
    for (String piece : text.split(",")) {
      int colon = piece.indexOf(':');
      if (colon < 0) continue;
      try {
        addEdge(Long.parseLong(piece.substring(0, colon).trim()), Long.parseLong(piece.substring(colon + 1).trim()));
      }
      catch (NumberFormatException ignored) {
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    // Map equality ignores order, so equal trees may serialize differently.
    return o instanceof GPlumPartitionTree && myParents.equals(((GPlumPartitionTree)o).myParents);
  }

  @Override
  public int hashCode() {
    return myParents.hashCode();
  }
}
