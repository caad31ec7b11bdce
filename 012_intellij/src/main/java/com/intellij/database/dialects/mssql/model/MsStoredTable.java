package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the StoredTable kinds share.
 */
public interface MsStoredTable extends MsLikeTable, BasicNamedElement, BasicIdentifiedElement {
  @NotNull NamingIdentifyingFamily<? extends MsCheck> getChecks();

  @NotNull PositioningNamingFamily<? extends MsStoredColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends MsDefaultConstraint> getDefaultConstraints();

  @NotNull PositioningNamingFamily<? extends MsIndex> getIndices();

  @NotNull NamingIdentifyingFamily<? extends MsKey> getKeys();
}
