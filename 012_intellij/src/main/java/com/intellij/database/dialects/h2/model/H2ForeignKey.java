package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The foreign key of the model (h2).
 */
public interface H2ForeignKey extends H2Constraint, BasicForeignKey, BasicLeaf, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  @Nullable H2Table getParent();

  @Override
  default @Nullable NamingFamily<? extends H2ForeignKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable H2Schema getSchema() {
    H2Table parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable H2Database getDatabase() {
    H2Table parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable H2Table getTable() {
    return getParent();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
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
    CascadeRule p6 = getOnDelete(); if (p6 != null && p6 != CascadeRule.no_action) consumer.accept("OnDelete", PropertyConverter.export(p6));
    CascadeRule p7 = getOnUpdate(); if (p7 != null && p7 != CascadeRule.no_action) consumer.accept("OnUpdate", PropertyConverter.export(p7));
    List<String> p8 = getRefColNames(); if (!p8.isEmpty()) consumer.accept("RefColNames", PropertyConverter.exportListOfString(p8));
    String p9 = getRefKeyName(); if (p9 != null) consumer.accept("RefKeyName", PropertyConverter.export(p9));
    String p10 = getRefSchemaName(); if (p10 != null) consumer.accept("RefSchemaName", PropertyConverter.export(p10));
    String p11 = getRefTableName(); if (p11 != null) consumer.accept("RefTableName", PropertyConverter.export(p11));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "OnDelete", "OnUpdate", "RefColNames", "RefKeyName", "RefSchemaName", "RefTableName");
  }
}
