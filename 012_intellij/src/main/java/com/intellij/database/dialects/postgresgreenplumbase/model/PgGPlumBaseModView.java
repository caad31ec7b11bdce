/*
 * Narrows a view's inherited getters so that schema, parent, parent family, columns, rules and
 * triggers return their PgGPlumBaseMod types, and redeclares the setters for comment, owner,
 * flags, state number, source length, errors and validity. Only two methods have bodies: getSchema
 * reads through getParent, and the varargs setErrors forwards to the list overload.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModView;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseModView extends PgGPlumBaseView, PgGPlumBaseModLikeStoredTable, PgBaseModView {
  /**
   * The schema is the parent itself, so it carries getParent's non-null contract and needs no
   * separate lookup.
   */
  @Override
  @NotNull
  default PgGPlumBaseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull
  PgGPlumBaseModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends PgGPlumBaseModView> getParentFamily();


  @Override
  @NotNull
  ModPositioningNamingFamily<? extends PgGPlumBaseModViewColumn> getColumns();

  // Extend and specialize to PgGPlumBaseModRule
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgGPlumBaseModRule> getRules();

  // Extend and specialize to PgGPlumBaseModTrigger
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgGPlumBaseModTrigger> getTriggers();


  @Override
  void setComment(@Nullable String comment);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean value);

  @Override
  void setSystem(boolean value);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> errors);

  /**
   * Arrays.asList wraps the array in a fixed-size list without copying it, so a call with no
   * arguments passes an empty list to the list overload.
   */
  @Override
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  @Override
  void setInvalid(boolean invalid);
}
