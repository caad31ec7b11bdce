package com.intellij.database.schemaEditor.model;

import com.intellij.database.util.DasUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A table's object over a list of its columns (a key, an index, a foreign key).
 */
public abstract class DeColumnListBase extends DeTableChild {
  protected DeColumnListBase(@NotNull DeModel model) {
    super(model);
  }

  protected DeColumnListBase(@NotNull String name, @NotNull DeTable table, @NotNull DeModel model) {
    super(name, table, model);
  }

  /**
   * The columns in order; an entry may be null (a column not chosen yet).
   */
  public abstract @NotNull Iterable<DeColumn> getColumns();

  public @NotNull Iterable<String> getColumnNames() {
    // A null entry reads as DasUtil.NO_NAME, so each name keeps its column's position.
    return JBIterable.from(getColumns()).map(c -> c == null ? DasUtil.NO_NAME : c.name);
  }

  @Override
  public boolean isAlteredIgnoringChild(@NotNull DeObject other,
                                        @NotNull Collection<? extends DeObject> children,
                                        @NotNull Collection<? extends DeObject> otherChildren) {
    // Columns are compared position by position by what they edit, not by name: a replaced,
    // reordered, added or dropped column counts as an alteration.
    return isObjectsIdentityAltered(getColumns(), ((DeColumnListBase)other).getColumns()) ||
           super.isAlteredIgnoringChild(other, children, otherChildren);
  }
}
