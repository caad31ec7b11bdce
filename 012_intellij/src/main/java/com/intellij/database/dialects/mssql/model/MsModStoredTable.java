package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModStoredTable kinds share.
 */
public interface MsModStoredTable extends MsStoredTable, MsModLikeTable, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * Each override narrows a family of MsStoredTable to its modifiable form. Columns and indices
   * keep positioning families, and the rest keep naming-identifying ones.
   */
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
}
