package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the TableOrView kinds share.
 */
public interface MsTableOrView extends MsLikeTable, BasicTableOrView, BasicNamedElement, BasicIdentifiedElement {
  /**
   * Narrows the shared families and parent schema to the Ms kinds. MsView redeclares these with
   * its own column type, and null timestamps mean not known.
   */
  @NotNull PositioningNamingFamily<? extends MsTableOrViewColumn> getColumns();

  @Override
  @Nullable MsSchema getSchema();

  @NotNull PositioningNamingFamily<? extends MsIndex> getIndices();

  @NotNull NamingIdentifyingFamily<? extends MsTrigger> getTriggers();

  @Nullable Date getCreatedTimestamp();

  @Nullable Date getModifiedTimestamp();
}
