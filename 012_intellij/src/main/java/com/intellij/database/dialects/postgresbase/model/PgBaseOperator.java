/*
 * Describes a Postgres-family operator as a leaf model object whose parent is a schema. getSchema
 * simply returns getParent, so an implementation only has to supply the parent to get both. Every
 * other member has a default that reports nothing: no comment, state number 0, kind UNKNOWN, no
 * call routine, and ModelConsts.NO_DATA_TYPE for the left operand, the right operand and the
 * result. Implementations override these defaults when they hold real data.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgOperatorKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseOperator extends PgBaseCatalogObject, BasicMajorObject, BasicOverloadable, BasicNamedElement, BasicLeaf, PgBaseMixinOperator {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.OPERATOR;
  }

  @Override
  default @Nullable PgBaseSchema getSchema() {
    return getParent();
  }

  /**
   * Redeclared with the narrower PgBaseSchema type, so getSchema can return the parent without a
   * cast.
   */
  @Override
  @Nullable
  PgBaseSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends PgBaseOperator> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  /**
   * Defaults to UNKNOWN rather than null, so callers can read the kind without a null check.
   */
  default @NotNull PgOperatorKind getOperatorKind() {
    return PgOperatorKind.UNKNOWN;
  }

  default @Nullable String getCallRoutineName() {
    return null;
  }

  default @NotNull DataType getLeftType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @NotNull DataType getRightType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default @NotNull DataType getResultType() {
    return ModelConsts.NO_DATA_TYPE;
  }
}
