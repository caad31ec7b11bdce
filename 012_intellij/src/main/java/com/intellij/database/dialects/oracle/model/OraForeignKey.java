package com.intellij.database.dialects.oracle.model;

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
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The foreign key of the model (oracle).
 */
public interface OraForeignKey extends OraConstraint, BasicForeignKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  @Nullable OraTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraForeignKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    OraTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable OraTable getTable() {
    return getParent();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default boolean isDeferrable() {
    return false;
  }

  default boolean isInitiallyDeferred() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @NotNull CascadeRule getOnDelete() {
    return CascadeRule.no_action;
  }

  default @Nullable String getRefKeyName() {
    return null;
  }

  default @Nullable String getRefSchemaName() {
    return null;
  }

  default @Nullable String getRefTableName() {
    return null;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    List<String> p4 = getColNames(); if (!p4.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    Date p6 = getCreatedTimestamp(); if (p6 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p6));
    boolean p7 = isDeferrable(); if (p7) consumer.accept("Deferrable", PropertyConverter.export(p7));
    boolean p8 = isInitiallyDeferred(); if (p8) consumer.accept("InitiallyDeferred", PropertyConverter.export(p8));
    Date p9 = getModifiedTimestamp(); if (p9 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p9));
    long p10 = getObjectId(); if (p10 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p10));
    CascadeRule p11 = getOnDelete(); if (p11 != null && p11 != CascadeRule.no_action) consumer.accept("OnDelete", PropertyConverter.export(p11));
    String p12 = getRefKeyName(); if (p12 != null) consumer.accept("RefKeyName", PropertyConverter.export(p12));
    String p13 = getRefSchemaName(); if (p13 != null) consumer.accept("RefSchemaName", PropertyConverter.export(p13));
    String p14 = getRefTableName(); if (p14 != null) consumer.accept("RefTableName", PropertyConverter.export(p14));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "CreatedTimestamp", "Deferrable", "InitiallyDeferred", "ModifiedTimestamp", "ObjectId", "OnDelete", "RefKeyName", "RefSchemaName", "RefTableName");
  }
}
