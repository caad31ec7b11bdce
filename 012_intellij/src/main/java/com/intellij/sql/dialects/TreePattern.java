package com.intellij.sql.dialects;

import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which objects of the data sources names are looked up in (a search path): a tree of groups (a
 * kind of object) and nodes (names of that kind, or all but some names), from the data sources
 * down; the objects under the deepest nodes are visible by their own names.
 */
public final class TreePattern {
  /**
   * No groups, so isEmpty is true.
   */
  public static final TreePattern EMPTY = new TreePattern();

  /**
   * The root: every data source, with the pattern's top groups.
   */
  public final @NotNull TreePatternNode<TreePatternNode.NegativeNaming> root;

  public TreePattern(TreePatternNode.Group @Nullable ... groups) {
    // The root's naming matches every data source. Null groups are dropped, and a null array gives
    // none.
    root = new TreePatternNode<>(TreePatternNode.NegativeNaming.WILDCARD, TreePatternNode.notNull(groups));
  }

  public TreePatternNode.Group @NotNull [] getGroups() {
    // The root's own array, not a copy.
    return root.groups;
  }

  public boolean isEmpty() {
    return root.groups.length == 0;
  }

  public @Nullable TreePatternNode.Group getGroup(@NotNull ObjectKind kind) {
    return root.getGroup(kind);
  }

  @Override
  public String toString() {
    return root.toString();
  }
}
