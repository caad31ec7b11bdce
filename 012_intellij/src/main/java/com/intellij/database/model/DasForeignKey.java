package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Its own columns come from getColumnsRef, inherited from DasTableChild, and match getRefColumns
 * by position.
 */
public interface DasForeignKey extends DasConstraint {
  /**
   * What happens to the referencing rows when the referenced row is updated or deleted.
   */
  enum RuleAction {
    CASCADE, RESTRICT, NO_ACTION, SET_NULL, SET_DEFAULT
  }

  /**
   * When the key is checked: at each statement, or at the end of the transaction.
   */
  enum Deferrability {
    NOT_DEFERRABLE, INITIALLY_IMMEDIATE, INITIALLY_DEFERRED
  }

  /**
   * The referenced table, when it can be found.
   */
  @Nullable DasTable getRefTable();

  /**
   * The referenced table's schema as written (null or empty: the key's own schema).
   */
  @Nullable String getRefTableSchema();

  /**
   * Written as is, like getRefTableSchema; may be null.
   */
  @Nullable String getRefTableName();

  /**
   * The referenced columns, in the order of the key's columns.
   */
  @NotNull MultiRef<? extends DasTypedObject> getRefColumns();

  /**
   * Null when the key states no delete rule.
   */
  @Nullable RuleAction getDeleteRule();

  @Nullable RuleAction getUpdateRule();

  @Nullable Deferrability getDeferrability();
}
