package com.intellij.database.model;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Column attributes are asked of the table, since keys and indices live there.
 */
public interface DasTable extends DasObject {
  boolean isSystem();

  boolean isTemporary();

  /**
   * What the table's keys, indices and settings make of the column (part of a key, generated, ...).
   */
  @NotNull Set<DasColumn.Attribute> getColumnAttrs(@NotNull DasColumn column);
}
