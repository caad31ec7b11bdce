package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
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
 * The foreign key of the model (mssql).
 */
public interface MsForeignKey extends MsConstraint, BasicForeignKey, BasicLeaf, BasicNamedElement, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  @Nullable MsTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends MsForeignKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MsSchema getSchema() {
    MsTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable MsDatabase getDatabase() {
    MsTable parent = getParent();
    return parent == null ? null : parent.getDatabase();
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

  default @NotNull CascadeRule getOnUpdate() {
    return CascadeRule.no_action;
  }

  default @NotNull List<String> getRefColNames() {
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
    CascadeRule p12 = getOnUpdate(); if (p12 != null && p12 != CascadeRule.no_action) consumer.accept("OnUpdate", PropertyConverter.export(p12));
    List<String> p13 = getRefColNames(); if (!p13.isEmpty()) consumer.accept("RefColNames", PropertyConverter.exportListOfString(p13));
    String p14 = getRefKeyName(); if (p14 != null) consumer.accept("RefKeyName", PropertyConverter.export(p14));
    String p15 = getRefSchemaName(); if (p15 != null) consumer.accept("RefSchemaName", PropertyConverter.export(p15));
    long p16 = getRefTableId(); if (p16 != 0L) consumer.accept("RefTableId", PropertyConverter.export(p16));
    String p17 = getRefTableName(); if (p17 != null) consumer.accept("RefTableName", PropertyConverter.export(p17));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "CreatedTimestamp", "Deferrable", "InitiallyDeferred", "ModifiedTimestamp", "ObjectId", "OnDelete", "OnUpdate", "RefColNames", "RefKeyName", "RefSchemaName", "RefTableId", "RefTableName");
  }
}
