/*
 * Describes a writable operator in a schema. It covers the operator's kind, the name of the
 * routine it calls, and its left, right and result data types, each with its own setter.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgOperatorKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModOperator extends PgBaseOperator, PgBaseModCatalogObject, BasicModNamedElement {
  @NotNull @Override PgBaseModSchema getParent();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModOperator> getParentFamily();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  void setOperatorKind(@NotNull PgOperatorKind operatorKind);

  void setCallRoutineName(@Nullable String callRoutineName);

  void setLeftType(@NotNull DataType leftType);

  void setRightType(@NotNull DataType rightType);

  void setResultType(@NotNull DataType resultType);

  /**
   * The schema is the parent itself.
   */
  @NotNull
  @Override
  default PgBaseModSchema getSchema() {
    return getParent();
  }
}
