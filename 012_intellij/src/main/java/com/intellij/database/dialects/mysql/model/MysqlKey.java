package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key of the model (mysql).
 */
public interface MysqlKey extends MysqlBaseKey, BasicKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.KEY;
  }

  @Override
  @Nullable MysqlTable getParent();

  @Override
  default @Nullable NamingFamily<? extends MysqlKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MysqlSchema getSchema() {
    MysqlTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable MysqlTable getTable() {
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

  default boolean isPrimary() {
    return false;
  }

  default @Nullable String getUnderlyingIndexName() {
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
    boolean p8 = isPrimary(); if (p8) consumer.accept("Primary", PropertyConverter.export(p8));
    String p9 = getUnderlyingIndexName(); if (p9 != null) consumer.accept("UnderlyingIndexName", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "Deferrable", "InitiallyDeferred", "Primary", "UnderlyingIndexName");
  }
}
