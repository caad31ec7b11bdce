package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModStoredTable kinds share.
 */
public interface MsModStoredTable extends MsStoredTable, MsModLikeTable, BasicModNamedElement, BasicModIdentifiedElement {
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModCheck> getChecks();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModStoredColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModDefaultConstraint> getDefaultConstraints();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModIndex> getIndices();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModKey> getKeys();

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);
}
