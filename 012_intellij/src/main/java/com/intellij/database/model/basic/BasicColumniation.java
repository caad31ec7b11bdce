package com.intellij.database.model.basic;

import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTableChild;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A specification for a set of columns, given by their names and resolved against the parent like-table.
 */
public interface BasicColumniation extends BasicMinorObject, DasTableChild {

  @Nullable
  default BasicLikeTable getLikeTable() {
    // The cast assumes the parent is always a like-table or null; any other parent type throws
    // ClassCastException here.
    return (BasicLikeTable)getParent();
  }

  /**
   * Names of columns which comprise this columns aggregate.
   */
  @NotNull
  default List<String> getColNames() {
    return Collections.emptyList();
  }

  /**
   * Columns which comprise this columns aggregate, resolved by {@link #getColNames()} in the like-table.
   */
  @NotNull
  default List<? extends BasicLikeColumn> getCols() {
    final List<String> colNames = getColNames();
    // Returning early skips the parent lookup when nothing needs resolving.
    if (colNames.isEmpty()) return Collections.emptyList();
    final BasicLikeTable likeTable = getLikeTable();
    if (likeTable == null) return Collections.emptyList();
    // Columns are resolved by name in order, so the result follows the order of the column names.
    return likeTable.getColumns().get(colNames);
  }

  /**
   * Compare the columns of this column aggregate with the given names.
   */
  default boolean areColNames(@NotNull List<String> colNames) {
    final List<String> myColNames = getColNames();
    final int count = myColNames.size();
    if (colNames.size() != count) return false;
    for (int i = 0; i < count; i++) {
      // Order matters: the same names in a different order do not match. StringUtil.equals also
      // treats two null entries as equal.
      if (!StringUtil.equals(myColNames.get(i), colNames.get(i))) return false;
    }
    return true;
  }

  /**
   * Does this column aggregate depend on the given column name.
   */
  default boolean dependsOnColumn(@NotNull String colName) {
    return getColNames().contains(colName);
  }

  /**
   * Comparison keys built from the columns.
   *
   * @see BasicElement#getDisplayOrder()
   * @see #calculateDisplayOrderByColumns(BasicColumniation)
   */
  @NotNull
  @Override
  default String calculateDisplayOrder() {
    return calculateDisplayOrderByColumns(this);
  }

  /**
   * Compare by column aggregates with the same like-table.
   * Returns the character which sorts last, if there are no columns.
   */
  @NotNull
  static String calculateDisplayOrderByColumns(@NotNull BasicColumniation columniation) {
    final List<? extends BasicLikeColumn> cols = columniation.getCols();
    switch (cols.size()) {
      case 0: return "\uffff";
      case 1: {
        final BasicElement col = cols.get(0);
        // A null column contributes an empty key, but the '!' separator is still added.
        final String colDisplayOrder = col != null ? col.getDisplayOrder() : "";
        // Example: a column with order "a" and the aggregate named "pk" give "a!pk", so aggregates
        // on the same column end up together and the name breaks ties.
        return colDisplayOrder + '!' + columniation.getName();
      }
      default: {
        final String name = columniation.getName();
        // The initial capacity is only a sizing guess of about eight characters per column key;
        // longer keys simply grow the builder.
        final StringBuilder builder = new StringBuilder(cols.size() * 8 + name.length());
        for (BasicLikeColumn col : cols) {
          final String colDisplayOrder = col != null ? col.getDisplayOrder() : "";
          builder.append(colDisplayOrder).append('!');
        }
        builder.append(name);
        return builder.toString();
      }
    }
  }

  @Override
  @Deprecated
  default DasTable getTable() {
    // This yields null when the like-table is not a DasTable, for example a view-like parent.
    return ObjectUtils.tryCast(getLikeTable(), DasTable.class);
  }

  @Deprecated
  default String getTableName() {
    final BasicLikeTable likeTable = getLikeTable();
    return likeTable != null ? likeTable.getName() : null;
  }

  @NotNull
  @Override
  default Iterable<? extends BasicElement> getPredecessors() {
    return getCols();
  }

  default @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    DasTable table = getTable();
    return MultiRef.of(getColNames(), name -> table == null ? null : JBIterable.from(table.getDasChildren(ObjectKind.COLUMN))
      .filter(DasTypedObject.class).find(c -> name.equals(c.getName())));
  }
}
