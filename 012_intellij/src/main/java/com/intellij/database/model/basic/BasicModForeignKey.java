/*
 * Extends rename handling to the referenced side of a foreign key. After the inherited constraint
 * fix runs, a renamed column of the referenced table is replaced in the referenced column list,
 * and a renamed referenced table updates the stored table name.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.properties.CascadeRule;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicModForeignKey extends BasicForeignKey, BasicNamedElement, BasicModConstraint {
  void setRefSchemaName(@Nullable String schemaName);
  void setRefTableName(@Nullable String tableName);
  void setRefKeyName(@Nullable String keyName);

  default void setRefColNames(@NotNull List<String> refColNames) {}

  default void setDeferrable(boolean deferrable) {}
  default void setInitiallyDeferred(boolean initiallyDeferred) {}
  default void setOnUpdate(@NotNull CascadeRule onUpdate) {}
  default void setOnDelete(@NotNull CascadeRule onDelete) {}

  @Override
  default void fixReference(@NotNull BasicElement e, @NotNull String newName) {
    BasicModConstraint.super.fixReference(e, newName);
    BasicTableOrView refTable = getRefTable();
    // The list is copied, each entry equal to the old name is swapped for the new one, and the
    // result is passed to setRefColNames, which by default ignores it.
    if (e instanceof BasicLikeColumn && ((BasicLikeColumn)e).getLikeTable() == refTable) {
      String old = e.getName();
      List<String> names = ContainerUtil.newArrayList(getRefColNames());
      names.replaceAll(n -> old.equals(n) ? newName : n);
      setRefColNames(names);
    }
    else if (refTable == e) {
      setRefTableName(newName);
    }
  }
}
