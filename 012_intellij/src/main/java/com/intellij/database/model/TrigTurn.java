package com.intellij.database.model;

/**
 * When a trigger fires: before or after each row or the whole statement, instead of the statement, or (for a
 * rule) also, next to it.
 */
public enum TrigTurn {
  /**
   * Constant order fixes ordinal() and natural ordering.
   */
  BEFORE_ROW,
  AFTER_ROW,
  BEFORE_STMT,
  AFTER_STMT,
  INSTEAD_OF,
  ALSO
}
