package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModCustomType kinds share.
 */
public interface MsModCustomType extends MsCustomType, BasicModNamedElement, BasicModIdentifiedElement {
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModCheck> getChecks();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModTableTypeColumn> getColumns();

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

  void setTypeId(int typeId);
}
