package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModRoutine kinds share.
 */
public interface CassModRoutine extends CassRoutine, BasicModRoutine, BasicModNamedElement {
  /**
   * Narrows CassRoutine's argument family to a ModPositioningNamingFamily of CassModArgument. The
   * setters below pair with the getters in CassRoutine.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends CassModArgument> getArguments();

  void setComment(@Nullable String comment);

  /**
   * CassRoutine's default getObjectId returns Long.MIN_VALUE, so setting that value reads the same
   * as an id never set.
   */
  void setObjectId(long objectId);
}
