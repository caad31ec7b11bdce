package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface CassModSourceAware extends CassSourceAware, BasicModSourceAware {
  @Override
  @NotNull ModPositioningNamingFamily<? extends CassModArgument> getArguments();

  /**
   * Pairs with getters in CassSourceAware. Their defaults are false, null, Long.MIN_VALUE and 0.
   */
  void setCalledOnNullInput(boolean calledOnNullInput);

  void setComment(@Nullable String comment);

  void setLanguage(@Nullable String language);

  void setObjectId(long objectId);

  /**
   * A length of 0 cannot be told from the getter's default of 0.
   */
  void setSourceTextLength(int sourceTextLength);
}
