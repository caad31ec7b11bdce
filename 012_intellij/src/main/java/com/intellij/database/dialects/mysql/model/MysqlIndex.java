package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseIndex;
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
 * The index of the model (mysql).
 */
public interface MysqlIndex extends MysqlBaseIndex, BasicNamedElement, BasicIndex, BasicSchemaObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  @Override
  @Nullable MysqlTable getParent();

  @Override
  default @Nullable NamingFamily<? extends MysqlIndex> getParentFamily() {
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

  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }

  default @Nullable String getType() {
    return null;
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
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    Set<String> p6 = getReverseColNames(); if (!p6.isEmpty()) consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(p6));
    String p7 = getType(); if (p7 != null) consumer.accept("Type", PropertyConverter.export(p7));
    boolean p8 = isUnique(); if (p8) consumer.accept("Unique", PropertyConverter.export(p8));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "ReverseColNames", "Type", "Unique");
  }
}
