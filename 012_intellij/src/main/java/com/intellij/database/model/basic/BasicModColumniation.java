/*
 * Adds setters for the column-name list and keeps the list current when a column of the same
 * like-table is renamed, by copying the names, replacing the old name and storing the copy.
 */
package com.intellij.database.model.basic;

import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface BasicModColumniation extends BasicColumniation, BasicModElement {
  /**
   * The list setter does nothing by default, so renames only stick where it is overridden.
   */
  default void setColNames(@NotNull List<String> colNames) {}

  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  default void fixReference(@NotNull BasicElement e, @NotNull String newName) {
    if (e instanceof BasicLikeColumn && ((BasicLikeColumn)e).getLikeTable() == getLikeTable()) {
      String old = e.getName();
      List<String> names = ContainerUtil.newArrayList(getColNames());
      names.replaceAll(n -> old.equals(n) ? newName : n);
      setColNames(names);
    }
  }
}
