/*
 * Derives sequence identity from the column's auto-increment flag, so no separate identity value
 * is kept.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModTableColumn;

import org.jetbrains.annotations.Nullable;

public interface VertModMixinTableColumn extends BasicModTableColumn {

  @Override
  default SequenceIdentity getSequenceIdentity() {
    return isAutoInc() ? SequenceIdentity.UNKNOWN : null;
  }

  /**
   * Only null versus non-null matters: setting any identity and reading it back returns
   * SequenceIdentity.UNKNOWN, not the value passed.
   */
  @Override
  default void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
    ((VertModTableColumn)this).setAutoInc(sequenceIdentity != null);
  }
}
