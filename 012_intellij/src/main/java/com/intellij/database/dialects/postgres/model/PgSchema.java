package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSchema;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The schema of the model (postgres).
 */
public interface PgSchema extends PgGPlumBaseSchema, BasicSchema, BasicNamedElement, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  @Override
  @Nullable PgDatabase getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgSchema> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    // A schema's database is its direct parent, so a schema without a parent also has no database.
    return getParent();
  }

  @NotNull NamingIdentifyingFamily<? extends PgSequence> getSequences();

  @NotNull NamingIdentifyingFamily<? extends PgDefType> getDefTypes();

  @NotNull NamingIdentifyingFamily<? extends PgLocalTable> getTables();

  @NotNull NamingIdentifyingFamily<? extends PgForeignTable> getForeignTables();

  @NotNull NamingIdentifyingFamily<? extends PgView> getViews();

  @NotNull NamingIdentifyingFamily<? extends PgMatView> getMatViews();

  @NotNull NamingIdentifyingFamily<? extends PgRoutine> getRoutines();

  @NotNull NamingIdentifyingFamily<? extends PgAggregate> getAggregates();

  @NotNull NamingIdentifyingFamily<? extends PgOperator> getOperators();

  @NotNull NamingIdentifyingFamily<? extends PgCollation> getCollations();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.SEQUENCE, ObjectKind.OBJECT_TYPE, ObjectKind.TABLE, ObjectKind.FOREIGN_TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE, ObjectKind.AGGREGATE, ObjectKind.OPERATOR, ObjectKind.COLLATION);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getSequences(), getDefTypes(), getTables(), getForeignTables(), getViews(), getMatViews(), getRoutines(), getAggregates(), getOperators(), getCollations());
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    return false;
  }

  default boolean isFaceless() {
    return false;
  }

  default long getIntrospectionStateNumber() {
    return 0L;
  }

  /**
   * A null timestamp means no introspection time is recorded, and the IntrospectionTimestamp
   * property is left out of the export.
   */
  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }

  default boolean isVisible() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isCurrent(); if (p5) consumer.accept("Current", PropertyConverter.export(p5));
    boolean p6 = isFaceless(); if (p6) consumer.accept("Faceless", PropertyConverter.export(p6));
    long p7 = getIntrospectionStateNumber(); if (p7 != 0L) consumer.accept("IntrospectionStateNumber", PropertyConverter.export(p7));
    Date p8 = getIntrospectionTimestamp(); if (p8 != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(p8));
    // Long.MIN_VALUE is the "no id" sentinel; an id of 0 is still exported.
    long p9 = getObjectId(); if (p9 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p9));
    String p10 = getOwner(); if (p10 != null) consumer.accept("Owner", PropertyConverter.export(p10));
    long p11 = getStateNumber(); if (p11 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p11));
    boolean p12 = isVisible(); if (p12) consumer.accept("Visible", PropertyConverter.export(p12));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Current", "Faceless", "IntrospectionStateNumber", "IntrospectionTimestamp", "ObjectId", "Owner", "StateNumber", "Visible");
  }
}
