package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseForeignKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The foreign key of the model (postgres).
 */
public interface PgForeignKey extends PgGPlumBaseForeignKey, BasicForeignKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  @Nullable PgLocalTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgForeignKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    PgLocalTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgLocalTable parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isDeferrable() {
    return false;
  }

  default boolean isInitiallyDeferred() {
    return false;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default @NotNull CascadeRule getOnDelete() {
    return CascadeRule.no_action;
  }

  default @NotNull CascadeRule getOnUpdate() {
    return CascadeRule.no_action;
  }

  default @NotNull List<String> getRefColNames() {
    return Collections.emptyList();
  }

  default @NotNull List<Short> getRefColPositions() {
    return Collections.emptyList();
  }

  default @Nullable String getRefKeyName() {
    return null;
  }

  default @Nullable String getRefSchemaName() {
    return null;
  }

  default long getRefTableId() {
    return 0L;
  }

  default @Nullable String getRefTableName() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    List<String> p4 = getColNames(); if (!p4.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isDeferrable(); if (p6) consumer.accept("Deferrable", PropertyConverter.export(p6));
    boolean p7 = isInitiallyDeferred(); if (p7) consumer.accept("InitiallyDeferred", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p8));
    CascadeRule p9 = getOnDelete(); if (p9 != null && p9 != CascadeRule.no_action) consumer.accept("OnDelete", PropertyConverter.export(p9));
    CascadeRule p10 = getOnUpdate(); if (p10 != null && p10 != CascadeRule.no_action) consumer.accept("OnUpdate", PropertyConverter.export(p10));
    List<String> p11 = getRefColNames(); if (!p11.isEmpty()) consumer.accept("RefColNames", PropertyConverter.exportListOfString(p11));
    List<Short> p12 = getRefColPositions(); if (!p12.isEmpty()) consumer.accept("RefColPositions", PropertyConverter.exportListOfShort(p12));
    String p13 = getRefKeyName(); if (p13 != null) consumer.accept("RefKeyName", PropertyConverter.export(p13));
    String p14 = getRefSchemaName(); if (p14 != null) consumer.accept("RefSchemaName", PropertyConverter.export(p14));
    long p15 = getRefTableId(); if (p15 != 0L) consumer.accept("RefTableId", PropertyConverter.export(p15));
    String p16 = getRefTableName(); if (p16 != null) consumer.accept("RefTableName", PropertyConverter.export(p16));
    long p17 = getStateNumber(); if (p17 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p17));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "Deferrable", "InitiallyDeferred", "ObjectId", "OnDelete", "OnUpdate", "RefColNames", "RefColPositions", "RefKeyName", "RefSchemaName", "RefTableId", "RefTableName", "StateNumber");
  }
}
