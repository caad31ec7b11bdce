/*
 * Describes a writable view in a schema. It has a column family and the source-aware setters for
 * source length, errors and validity, alongside setters for owner, faceless, system and state
 * number. The schema is the parent.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModView extends PgBaseView, PgBaseModLikeStoredTable, BasicModView, PgBaseModSourceAware {
  @NotNull @Override PgBaseModSchema getParent();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModView> getParentFamily();
  /**
   * Columns are view columns, whose own parent accessor returns this view type.
   */
  @NotNull @Override ModPositioningNamingFamily<? extends PgBaseModViewColumn> getColumns();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setSystem(boolean system);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> errors);
  /**
   * setErrors(e) with one error forwards a one-element list through Arrays.asList, and setErrors()
   * with none forwards an empty list.
   */
  @Override
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  @Override
  void setInvalid(boolean invalid);

  @NotNull
  @Override
  default PgBaseModSchema getSchema() {
    return getParent();
  }
}
