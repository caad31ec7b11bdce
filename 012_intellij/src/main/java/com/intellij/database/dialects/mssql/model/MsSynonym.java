package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSynonym;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The synonym of the model (mssql).
 */
public interface MsSynonym extends MsSchemaObject, BasicSynonym, BasicNamedElement, BasicLeaf, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SYNONYM;
  }

  @Override
  @Nullable MsSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends MsSynonym> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MsSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable MsDatabase getDatabase() {
    MsSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default boolean isInvalid() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @NotNull ObjectKind getTargetObjectKind() {
    return ObjectKind.NONE;
  }

  default @Nullable String getTargetObjectName() {
    return null;
  }

  default @Nullable String getTargetSchemaName() {
    return null;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    Date p5 = getCreatedTimestamp(); if (p5 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p5));
    boolean p6 = isInvalid(); if (p6) consumer.accept("Invalid", PropertyConverter.export(p6));
    Date p7 = getModifiedTimestamp(); if (p7 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    ObjectKind p9 = getTargetObjectKind(); if (p9 != null && p9 != ObjectKind.NONE) consumer.accept("TargetObjectKind", PropertyConverter.export(p9));
    String p10 = getTargetObjectName(); if (p10 != null) consumer.accept("TargetObjectName", PropertyConverter.export(p10));
    String p11 = getTargetSchemaName(); if (p11 != null) consumer.accept("TargetSchemaName", PropertyConverter.export(p11));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CreatedTimestamp", "Invalid", "ModifiedTimestamp", "ObjectId", "TargetObjectKind", "TargetObjectName", "TargetSchemaName");
  }
}
