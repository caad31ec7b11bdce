package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A table and its columns.
 */
public interface SqlTableColumnsList extends SqlCompositeElement {
  /**
   * The list of the table's columns, or null when none is written.
   */
  @Nullable SqlReferenceList getColumnsReferenceList();
}
