/*
 * Describes an editable foreign key owned by a table, with no child families, whose schema is
 * found through that table. Column lists can be set either as a List or as varargs. The varargs
 * overloads wrap their arguments with Arrays.asList and delegate to the List setters.
 * importProperties looks up each property in a flat string map, converts values with
 * PropertyConverter, using importListOfString for the two column lists, and assigns every
 * property, with a default for each missing key.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaModForeignKey extends ExaForeignKey, ExaModConstraint, BasicModForeignKey {
  @NotNull
  @Override
  default ExaModTable getTable() {
    // The owning table is the parent itself.
    return getParent();
  }

  @Override
  @NotNull
  ExaModTable getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends ExaModForeignKey> getParentFamily();

  @NotNull
  @Override
  default ExaModSchema getSchema() {
    // The schema is reached in two steps, the parent table and then its schema, rather than being
    // stored on the key.
    return getTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
    // Arrays.asList wraps the varargs array without copying it, so the setter receives a
    // fixed-size view, and a call with no arguments passes an empty list.
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setRefSchemaName(@Nullable String refSchemaName);

  @Override
  void setRefTableName(@Nullable String refTableName);

  @Override
  void setRefKeyName(@Nullable String refKeyName);

  @Override
  void setRefColNames(@NotNull List<String> refColNames);

  default void setRefColNames(String... refColNames) {
    // Does the same for the referenced side of the key, wrapping the varargs and delegating to the
    // List setter.
    setRefColNames(Arrays.asList(refColNames));
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String refSchemaName = _properties.get("RefSchemaName");
    String refTableName = _properties.get("RefTableName");
    String refKeyName = _properties.get("RefKeyName");
    String refColNames = _properties.get("RefColNames");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing column list becomes Collections.emptyList() rather than null, which keeps the
    // @NotNull list setters satisfied. Missing reference schema, table and key names become null.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setRefSchemaName(refSchemaName != null ? PropertyConverter.importString(refSchemaName) : null);
    setRefTableName(refTableName != null ? PropertyConverter.importString(refTableName) : null);
    setRefKeyName(refKeyName != null ? PropertyConverter.importString(refKeyName) : null);
    setRefColNames(refColNames != null ? PropertyConverter.importListOfString(refColNames) : Collections.emptyList());
  }
}
