package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeSchema kinds share.
 */
public interface ExaModLikeSchema extends ExaLikeSchema, BasicModSchema, BasicModNamedElement {
  /**
   * This returns the modifiable table family, so callers can add or remove tables without a cast.
   */
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends ExaModLikeTable> getTables();

  void setComment(@Nullable String comment);

  void setCurrent(boolean current);

  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  /**
   * Pass Long.MIN_VALUE to mean no id. That value is dropped on export.
   */
  void setObjectId(long objectId);

  void setOwner(@Nullable String owner);

  void setVisible(boolean visible);
}
