package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SqliteOnConflictAlgorithm;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key of the model (sqlite).
 */
public interface SqliteKey extends SqliteConstraint2, BasicKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.KEY;
  }

  @Override
  @Nullable SqliteTable getParent();

  @Override
  default @Nullable NamingFamily<? extends SqliteKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable SqliteSchema getSchema() {
    SqliteTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable SqliteTable getTable() {
    return getParent();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable SqliteOnConflictAlgorithm getOnConflict() {
    return null;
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
    SqliteOnConflictAlgorithm p6 = getOnConflict(); if (p6 != null) consumer.accept("OnConflict", PropertyConverter.export(p6));
    boolean p7 = isPrimary(); if (p7) consumer.accept("Primary", PropertyConverter.export(p7));
    String p8 = getUnderlyingIndexName(); if (p8 != null) consumer.accept("UnderlyingIndexName", PropertyConverter.export(p8));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "OnConflict", "Primary", "UnderlyingIndexName");
  }
}
