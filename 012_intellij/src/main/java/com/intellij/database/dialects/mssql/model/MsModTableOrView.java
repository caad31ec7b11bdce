package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModTableOrView kinds share.
 */
public interface MsModTableOrView extends MsTableOrView, MsModLikeTable, BasicModTableOrView, BasicModNamedElement, BasicModIdentifiedElement {
  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModTableOrViewColumn> getColumns();

  /**
   * Declared not null here, while MsTable.getSchema returns null when the table has no parent.
   */
  @Override
  @NotNull MsModSchema getSchema();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MsModIndex> getIndices();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModTrigger> getTriggers();

  /**
   * These setters cover the properties MsTable exports besides the name: Comment,
   * CreatedTimestamp, ModifiedTimestamp and ObjectId.
   */
  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);
}
