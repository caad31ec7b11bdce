package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseForeignKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The foreign key of the model (redshift).
 */
public interface RsForeignKey extends PgBaseForeignKey, BasicForeignKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  @Nullable RsTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsForeignKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable RsSchema getSchema() {
    RsTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable RsDatabase getDatabase() {
    RsTable parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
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
    long p6 = getObjectId(); if (p6 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p6));
    List<String> p7 = getRefColNames(); if (!p7.isEmpty()) consumer.accept("RefColNames", PropertyConverter.exportListOfString(p7));
    List<Short> p8 = getRefColPositions(); if (!p8.isEmpty()) consumer.accept("RefColPositions", PropertyConverter.exportListOfShort(p8));
    String p9 = getRefKeyName(); if (p9 != null) consumer.accept("RefKeyName", PropertyConverter.export(p9));
    String p10 = getRefSchemaName(); if (p10 != null) consumer.accept("RefSchemaName", PropertyConverter.export(p10));
    long p11 = getRefTableId(); if (p11 != 0L) consumer.accept("RefTableId", PropertyConverter.export(p11));
    String p12 = getRefTableName(); if (p12 != null) consumer.accept("RefTableName", PropertyConverter.export(p12));
    long p13 = getStateNumber(); if (p13 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p13));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "ObjectId", "RefColNames", "RefColPositions", "RefKeyName", "RefSchemaName", "RefTableId", "RefTableName", "StateNumber");
  }
}
