package com.intellij.database.dialects.sybase.model;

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
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The foreign key of the model (sybase).
 */
public interface AseForeignKey extends AseConstraint, BasicForeignKey, BasicLeaf, BasicNamedElement, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  @Nullable AseTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends AseForeignKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable AseSchema getSchema() {
    AseTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable AseDatabase getDatabase() {
    AseTable parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable AseTable getTable() {
    return getParent();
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
    return Long.MIN_VALUE;
  }

  default @NotNull CascadeRule getOnDelete() {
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
    boolean p6 = isDeferrable(); if (p6) consumer.accept("Deferrable", PropertyConverter.export(p6));
    boolean p7 = isInitiallyDeferred(); if (p7) consumer.accept("InitiallyDeferred", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    CascadeRule p9 = getOnDelete(); if (p9 != null && p9 != CascadeRule.no_action) consumer.accept("OnDelete", PropertyConverter.export(p9));
    List<String> p10 = getRefColNames(); if (!p10.isEmpty()) consumer.accept("RefColNames", PropertyConverter.exportListOfString(p10));
    String p11 = getRefKeyName(); if (p11 != null) consumer.accept("RefKeyName", PropertyConverter.export(p11));
    String p12 = getRefSchemaName(); if (p12 != null) consumer.accept("RefSchemaName", PropertyConverter.export(p12));
    String p13 = getRefTableName(); if (p13 != null) consumer.accept("RefTableName", PropertyConverter.export(p13));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "Deferrable", "InitiallyDeferred", "ObjectId", "OnDelete", "RefColNames", "RefKeyName", "RefSchemaName", "RefTableName");
  }
}
