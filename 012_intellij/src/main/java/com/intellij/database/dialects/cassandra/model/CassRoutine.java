package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Routine kinds share.
 */
public interface CassRoutine extends BasicRoutine, BasicNamedElement {
  @NotNull PositioningNamingFamily<? extends CassArgument> getArguments();

  default @Nullable String getComment() {
    return null;
  }

  default long getObjectId() {
    // Long.MIN_VALUE is the id returned until an implementation overrides this.
    return Long.MIN_VALUE;
  }
}
