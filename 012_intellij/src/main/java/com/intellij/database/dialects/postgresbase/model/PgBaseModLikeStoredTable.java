package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeStoredTable kinds share.
 */
public interface PgBaseModLikeStoredTable extends PgBaseLikeStoredTable, BasicModTableOrView, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * Narrows the nullable getter: a modifiable table has to return a modifiable schema, never null.
   */
  @Override
  @NotNull PgBaseModSchema getSchema();

  @Override
  @NotNull ModPositioningNamingFamily<? extends PgBaseModLikeColumn> getColumns();

  /**
   * The getter defaults ignore these values, so implementations override both the getters and the
   * setters.
   */
  void setFaceless(boolean faceless);

  void setOwner(@Nullable String owner);

  void setStateNumber(long stateNumber);
}
