package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeStoredTable kinds share.
 */
public interface PgBaseLikeStoredTable extends BasicTableOrView, BasicIdentifiedElement, BasicNamedElement {
  /**
   * Nullable here; the Mod subtype narrows this to a non-null Mod schema.
   */
  @Override
  @Nullable PgBaseSchema getSchema();

  @Override
  @NotNull PositioningNamingFamily<? extends PgBaseLikeColumn> getColumns();

  /**
   * Defaults for table kinds that keep none of these: not faceless, no owner, and a state number
   * of 0.
   */
  default boolean isFaceless() {
    return false;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }
}
