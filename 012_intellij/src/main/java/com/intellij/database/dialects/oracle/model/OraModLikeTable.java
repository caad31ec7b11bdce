package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeTable kinds share.
 */
public interface OraModLikeTable extends OraLikeTable, BasicModTableOrView, BasicModMajorObject, BasicModNamedElement {
  /**
   * Columns form a positioned family, so their order counts.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends OraModLikeColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModTrigger> getTriggers();

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);

  /**
   * The row type name is split into object name and schema name, and each may be null on its own.
   */
  void setRowTypeObjectName(@Nullable String rowTypeObjectName);

  void setRowTypeSchemaName(@Nullable String rowTypeSchemaName);

  void setSystem(boolean system);
}
