package com.intellij.database.schemaEditor.model;

import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A table's object over columns it holds in a plain list (a key, a constraint).
 */
public abstract class DeColumnList extends DeColumnListBase {
  /**
   * Columns are kept in the order the user put them; an entry may be null for a column not chosen
   * yet.
   */
  public final List<DeColumn> columns = ContainerUtil.newArrayList();

  protected DeColumnList(@NotNull DeModel model) {
    super(model);
  }

  protected DeColumnList(@NotNull String name, @NotNull DeTable table, @NotNull DeModel model) {
    super(name, table, model);
  }

  @Override
  public @NotNull Iterable<DeColumn> getColumns() {
    return columns;
  }

  @Override
  public @NotNull DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    super.copyFrom(obj, withChildren, copier);
    // Cleared first, so copying again into this object replaces the columns rather than adding to
    // them.
    columns.clear();
    for (DeColumn column : ((DeColumnList)obj).columns) {
      // Taken without children; the copier hands back a column already copied, so the key points
      // at the copied table's own columns.
      columns.add(copier.copy(column, false));
    }
    return this;
  }
}
