package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModObjectWithOwner;
import com.intellij.database.dialects.postgresbase.model.PgBaseModRoutine;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModRoutine kinds share.
 */
public interface PgGPlumBaseModRoutine extends PgGPlumBaseRoutine, PgBaseModRoutine, PgBaseModObjectWithOwner {
  /**
   * A routine's parent is always its schema, so getSchema just returns getParent.
   */
  @Override
  default @NotNull PgGPlumBaseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull PgGPlumBaseModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModRoutine> getParentFamily();

  /**
   * Arguments are a positioning family, unlike the naming-identifying families used for the other
   * children.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends PgGPlumBaseModRoutineArgument> getArguments();

  void setComment(@Nullable String comment);

  void setOwner(@Nullable String owner);

  void setFaceless(boolean faceless);

  void setSourceTextLength(int sourceTextLength);

  void setErrors(@NotNull List<SourceError> errors);

  /**
   * Arrays.asList wraps the varargs array without copying, so the list is fixed-size and reflects
   * later changes to the array.
   */
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  void setInvalid(boolean invalid);

  void setStateNumber(long stateNumber);

  void setVolatilityKind(@Nullable PgVolatilityKind volatilityKind);

  void setArgumentsDefinition(@Nullable String argumentsDefinition);

  void setResultsDefinition(@Nullable String resultsDefinition);

  void setLanguageName(@Nullable String languageName);

  void setConfigurationParameters(@NotNull List<String> configurationParameters);

  /**
   * Same wrapping as the setErrors overload: the list is fixed-size and backed by the array.
   */
  default void setConfigurationParameters(String... configurationParameters) {
    setConfigurationParameters(Arrays.asList(configurationParameters));
  }

  /**
   * The routine kind is required. The volatility kind and the three definition strings may be
   * null.
   */
  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  void setReturnsSet(boolean returnsSet);

  void setStrict(boolean strict);

  void setSecurityDefiner(boolean securityDefiner);

  void setLeakproof(boolean leakproof);

  void setCost(float cost);
}
