package com.intellij.database.model.basic;

import com.intellij.database.model.SequenceIdentity;

import org.jetbrains.annotations.Nullable;

/**
 * isAutoInc derives from getSequenceIdentity, so BasicTable reports a column with an identity as
 * AUTO_GENERATED.
 */
public interface BasicTableColumn extends BasicTableOrViewColumn {
  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }

  /**
   * Whether the database fills the column itself (identity, auto increment).
   */
  default boolean isAutoInc() {
    return getSequenceIdentity() != null;
  }
}
