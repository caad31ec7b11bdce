package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModObjectWithOwner;
import com.intellij.database.dialects.postgresbase.model.PgBaseModOperator;
import com.intellij.database.model.DataType;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgOperatorKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModOperator kinds share.
 */
public interface PgGPlumBaseModOperator extends PgGPlumBaseOperator, PgBaseModOperator, PgBaseModObjectWithOwner {
  /**
   * An operator's parent is always its schema, so getSchema just returns getParent.
   */
  @Override
  default @NotNull PgGPlumBaseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull PgGPlumBaseModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModOperator> getParentFamily();

  void setComment(@Nullable String comment);

  void setOwner(@Nullable String owner);

  void setFaceless(boolean faceless);

  void setStateNumber(long stateNumber);

  /**
   * The kind and the left, right and result types must be non-null. Only the comment, owner and
   * call routine name may be null.
   */
  void setOperatorKind(@NotNull PgOperatorKind operatorKind);

  void setCallRoutineName(@Nullable String callRoutineName);

  void setLeftType(@NotNull DataType leftType);

  void setRightType(@NotNull DataType rightType);

  void setResultType(@NotNull DataType resultType);
}
