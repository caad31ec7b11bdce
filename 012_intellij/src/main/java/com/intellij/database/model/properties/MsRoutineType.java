package com.intellij.database.model.properties;

/**
 * The sort of a SQL Server routine.
 */
public enum MsRoutineType {
  /**
   * Declaration order fixes ordinal(); reordering changes it.
   */
  PROCEDURE, SCALAR_FUN, TAB_FUN, INLINE_TAB_FUN, AGGREGATE_FUN, CLR_PROCEDURE, CLR_SCALAR_FUN, CLR_TAB_FUN, EXTENDED_PROCEDURE
}
