/*
 * Lets callers modify a Postgres model with a modifier typed for the Pg root, by supplying
 * PgModRoot.class to the two-argument modify.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModModel;
import com.intellij.database.model.ModelModifier;

import org.jetbrains.annotations.NotNull;

public interface PgModModel extends PgModel, PgGPlumBaseModModel {
  default void modify(@NotNull ModelModifier<? super PgModRoot> modifier) {
    modify(PgModRoot.class, modifier);
  }
}
