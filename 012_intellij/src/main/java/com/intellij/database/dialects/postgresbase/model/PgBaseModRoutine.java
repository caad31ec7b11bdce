/*
 * Describes a writable routine in a schema, combining the routine, catalog-object and source-aware
 * contracts. Besides narrowing the parent and argument families, it redeclares setters for source
 * length, errors and validity. It also adds setters for volatility, argument and result definition
 * text, language name, and whether a set is returned. The schema is read from the parent.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModRoutine extends PgBaseRoutine, PgBaseModCatalogObject, BasicModRoutine, PgBaseModSourceAware, BasicModNamedElement {
  @NotNull @Override PgBaseModSchema getParent();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModRoutine> getParentFamily();
  @NotNull @Override ModPositioningNamingFamily<? extends PgBaseModArgument> getArguments();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> errors);
  /**
   * Forwards Arrays.asList(errors). setErrors() with no arguments passes an empty list, and
   * setErrors(e1, e2) passes a two-element list in that order.
   */
  @Override
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  @Override
  void setInvalid(boolean invalid);

  @Override
  void setStateNumber(long stateNumber);

  void setVolatilityKind(@Nullable PgVolatilityKind volatilityKind);

  void setArgumentsDefinition(@Nullable String argumentsDefinition);

  void setResultsDefinition(@Nullable String resultsDefinition);

  void setLanguageName(@Nullable String languageName);

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  /**
   * returnsSet is a boolean kept apart from the results definition text, so the two are set
   * independently.
   */
  void setReturnsSet(boolean returnsSet);

  @NotNull
  @Override
  default PgBaseModSchema getSchema() {
    return getParent();
  }
}
