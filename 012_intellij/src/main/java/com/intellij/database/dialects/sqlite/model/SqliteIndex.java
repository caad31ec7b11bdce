package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The index of the model (sqlite).
 */
public interface SqliteIndex extends BasicNamedElement, BasicIndex, BasicSchemaObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  @Override
  @Nullable SqliteTable getParent();

  @Override
  default @Nullable NamingFamily<? extends SqliteIndex> getParentFamily() {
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

  default @NotNull List<String> getColumnCollations() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getCondition() {
    return null;
  }

  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }

  default boolean isUnique() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    List<String> p4 = getColNames(); if (!p4.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p4));
    List<String> p5 = getColumnCollations(); if (!p5.isEmpty()) consumer.accept("ColumnCollations", PropertyConverter.exportListOfString(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    String p7 = getCondition(); if (p7 != null) consumer.accept("Condition", PropertyConverter.export(p7));
    Set<String> p8 = getReverseColNames(); if (!p8.isEmpty()) consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(p8));
    boolean p9 = isUnique(); if (p9) consumer.accept("Unique", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "ColumnCollations", "Comment", "Condition", "ReverseColNames", "Unique");
  }
}
