/*
 * Describes an index in the Hive database model as a leaf element under a table. The table is its
 * parent, and its schema and major object are both reached through that table. Its defaults give
 * no comment, no columns, a non-unique index, and no type or index table name. exportProperties
 * writes only values that differ from those defaults, using the keys getPropertyNames lists, in
 * the same order.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveIndex extends BasicNamedElement, BasicIndex, BasicSchemaObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  @Override
  default @Nullable HiveTable getTable() {
    // The parent is the owning table, so getTable, getMajorObject and getSchema all derive from
    // the one abstract getParent.
    return getParent();
  }

  @Override
  @Nullable HiveTable getParent();

  @Override
  default @Nullable HiveTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingFamily<? extends HiveIndex> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable HiveSchema getSchema() {
    // An index with no table has no schema: a null parent yields null instead of a failure.
    HiveTable table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }

  @Override
  default boolean isUnique() {
    return false;
  }

  default @Nullable String getType() {
    return null;
  }

  default @Nullable String getIndexTableName() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // The name is skipped when it is null or is the very NO_NAME constant; the check compares
    // references, so only that shared instance is filtered. Each later property is written only
    // when it differs from its default, so a non-unique index with no type emits neither Unique
    // nor Type.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    List<String> colNames = getColNames();
    if (!colNames.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    Set<String> reverseColNames = getReverseColNames();
    // Reverse column names are exported as a set, while column names above go out as an ordered
    // list.
    if (!reverseColNames.isEmpty()) consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(reverseColNames));
    boolean unique = isUnique();
    if (unique) consumer.accept("Unique", PropertyConverter.export(unique));
    String type = getType();
    if (type != null) consumer.accept("Type", PropertyConverter.export(type));
    String indexTableName = getIndexTableName();
    if (indexTableName != null) consumer.accept("IndexTableName", PropertyConverter.export(indexTableName));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Keys and order match exportProperties, which writes at most these ten names.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "ReverseColNames", "Unique", "Type", "IndexTableName");
  }
}
