package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A table (or view) that is an element too.
 */
public interface PsiTable extends PsiObject, DasTable {
  @Override
  default boolean isSystem() {
    // Defaults suit tables defined in SQL text: not system, not temporary, no column attributes.
    return false;
  }

  @Override
  default boolean isTemporary() {
    return false;
  }

  @Override
  default @NotNull Set<DasColumn.Attribute> getColumnAttrs(@NotNull DasColumn column) {
    return Collections.emptySet();
  }

  /**
   * The table's columns, in order.
   */
  default @NotNull JBIterable<? extends DasColumn> getColumnsIterable() {
    // Children of the column kind that are not DasColumn are dropped.
    return JBIterable.from(getDasChildren(ObjectKind.COLUMN)).filter(DasColumn.class);
  }
}
