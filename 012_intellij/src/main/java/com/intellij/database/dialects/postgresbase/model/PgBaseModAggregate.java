/*
 * Describes a writable aggregate in the Postgres-family model. It narrows the inherited parent,
 * parent-family and argument-family accessors to their writable counterparts and declares setters
 * for the aggregate's own properties. The schema is not stored separately; it is read from the
 * parent, so the two are always one object.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModAggregate extends PgBaseAggregate, BasicModRoutine, PgBaseModCatalogObject, BasicModNamedElement {
  @NotNull @Override PgBaseModSchema getParent();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModAggregate> getParentFamily();
  @NotNull @Override ModPositioningNamingFamily<? extends PgBaseModArgument> getArguments();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  /**
   * The transition and final functions are each described by a name and, through a separate
   * setter, a numeric id. Each of these values is set independently of the others.
   */
  void setTransition(@Nullable String transition);

  void setTransitionId(long transitionId);

  void setFinal(@Nullable String finalValue);

  void setFinalId(long finalId);

  void setTransitionDataType(@NotNull DataType transitionDataType);

  void setInitialValue(@Nullable String initialValue);

  /**
   * A default method, so implementations only supply the parent. The schema returned is exactly
   * that parent.
   */
  @NotNull
  @Override
  default PgBaseModSchema getSchema() {
    return getParent();
  }
}
