package com.intellij.sql.psi;

import com.intellij.database.model.DasConstraint;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A constraint of a table or column.
 */
public interface SqlConstraintDefinition extends SqlDefinition, DasConstraint {
  SqlConstraintDefinition[] EMPTY_ARRAY = new SqlConstraintDefinition[0];

  /**
   * Key for getConstraintParameter; its SqlExpression type lets the value come back without a
   * cast.
   */
  Key<SqlExpression> EXPRESSION = Key.create("SqlConstraintDefinition.EXPRESSION");

  /**
   * OTHER stands for any constraint no other constant names.
   */
  enum Type { PRIMARY_KEY, UNIQUE, FOREIGN_KEY, CHECK, NOT_NULL, NULL, DEFAULT, INDEX, OTHER }

  @NotNull Type getConstraintType();

  <T extends PsiElement> @Nullable T getConstraintParameter(@NotNull Key<T> key);
}
