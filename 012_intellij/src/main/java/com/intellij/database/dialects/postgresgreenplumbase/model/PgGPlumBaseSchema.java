/*
 * Models a schema node in the database model, typed to this package's element interfaces. Default
 * methods fix its kind as SCHEMA and return null, zero or false for its comment, owner, state
 * numbers, introspection timestamp and flags, so an implementing class overrides only what it
 * stores. getDatabase depends on getParent, which implementers must supply. The child families for
 * sequences, types, tables, views, routines, aggregates and operators are abstract and narrowed to
 * this package's types.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseSchema;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseSchema extends PgBaseSchema {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  @Override
  @Nullable
  default PgGPlumBaseDatabase getDatabase() {
    // A schema with no parent yields null here as well, so callers must handle a missing database.
    return getParent();
  }

  @Override
  @Nullable
  PgGPlumBaseDatabase getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseSchema> getParentFamily() {
    // No family is reported as holding this schema, so family-based lookups from the parent side
    // do not find it through this method.
    return null;
  }

  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseSequence> getSequences();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseDefType> getDefTypes();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseLocalTable> getTables();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseView> getViews();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseRoutine> getRoutines();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseAggregate> getAggregates();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseOperator> getOperators();

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0L;
  }

  @Override
  @Nullable
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  @Nullable
  default Date getIntrospectionTimestamp() {
    return null;
  }

  @Override
  default long getIntrospectionStateNumber() {
    return 0L;
  }

  @Override
  default boolean isCurrent() {
    // Defaults to false, so an implementation that does not override it is never treated as the
    // current or visible schema.
    return false;
  }

  @Override
  default boolean isVisible() {
    return false;
  }
}
