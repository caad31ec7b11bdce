/*
 * Describes a routine with defaults that depict a bare, valid object. Its kind is ROUTINE, and its
 * schema is the nullable parent. It has no source text and no errors, and it is not invalid. The
 * state number and cost are 0, the routine kind is NONE, and the boolean traits are false. Only
 * getParent and getArguments must be implemented; the arguments are PgGPlumBaseRoutineArgument
 * elements.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseObjectWithOwner;
import com.intellij.database.dialects.postgresbase.model.PgBaseRoutine;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.SourceError;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseRoutine extends PgBaseRoutine, PgBaseObjectWithOwner {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Nullable
  @Override
  default PgGPlumBaseSchema getSchema() {
    return getParent();
  }

  @Nullable
  @Override
  PgGPlumBaseSchema getParent();

  /**
   * Null means there is no parent family to navigate from; callers must handle this case.
   */
  @Nullable
  @Override
  default NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseRoutine> getParentFamily() {
    return null;
  }

  // Extend and specialize to PgGPlumBaseRoutineArgument
  @NotNull
  @Override
  PositioningNamingFamily<@NotNull ? extends PgGPlumBaseRoutineArgument> getArguments();

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @Nullable
  @Override
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  /**
   * A length of 0 together with an empty error list and isInvalid false means a routine with no
   * loaded source is reported as valid, not broken.
   */
  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @NotNull
  @Override
  default List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  @Override
  default boolean isInvalid() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  /**
   * Volatility defaults to null, whereas getRoutineKind defaults to the NONE constant. Callers
   * must therefore null-check this getter but not that one.
   */
  @Nullable
  @Override
  default PgVolatilityKind getVolatilityKind() {
    return null;
  }

  @Nullable
  @Override
  default String getArgumentsDefinition() {
    return null;
  }

  @Nullable
  @Override
  default String getResultsDefinition() {
    return null;
  }

  @Nullable
  @Override
  default String getLanguageName() {
    return null;
  }

  @NotNull
  default List<String> getConfigurationParameters() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  default DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  @Override
  default boolean isReturnsSet() {
    return false;
  }

  default boolean isStrict() {
    return false;
  }

  default boolean isSecurityDefiner() {
    return false;
  }

  default boolean isLeakproof() {
    return false;
  }

  /**
   * The float cost defaults to 0; this code attaches no further meaning to it.
   */
  default float getCost() {
    return 0;
  }
}
