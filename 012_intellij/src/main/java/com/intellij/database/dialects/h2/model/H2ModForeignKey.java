/*
 * Describes an editable foreign key in the H2 model. The key belongs to a table, names a
 * referenced schema, table, key and column list, and carries the delete and update cascade rules.
 * Navigation to the table and schema is derived from getParent, and the key has no child families.
 * importProperties reads twelve keys from a string map and passes each present value through
 * PropertyConverter into its setter, with a default for each missing key.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface H2ModForeignKey extends H2ForeignKey,
                                         H2ModConstraint,
                                         BasicModForeignKey {

  @Override
  @NotNull
  default H2ModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull
  H2ModTable getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends H2ModForeignKey> getParentFamily();

  @Override
  @NotNull
  default H2ModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }


  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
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

  /**
   * Does the same wrapping for the referenced columns, so setRefColNames("ID") reaches the list
   * setter as [ID].
   */
  default void setRefColNames(String... refColNames) {
    setRefColNames(Arrays.asList(refColNames));
  }

  @Override
  void setOnDelete(@NotNull CascadeRule onDelete);

  @Override
  void setOnUpdate(@NotNull CascadeRule onUpdate);

  @Override
  default void importProperties(@NotNull Map<String, String> p) {
    final String name = p.get("Name");
    final String nameSurrogate = p.get("NameSurrogate");
    final String nameScripted = p.get("NameScripted");
    final String nameQuoted = p.get("NameQuoted");
    final String comment = p.get("Comment");
    final String colNames = p.get("ColNames");
    final String refSchemaName = p.get("RefSchemaName");
    final String refTableName = p.get("RefTableName");
    final String refKeyName = p.get("RefKeyName");
    final String refColNames = p.get("RefColNames");
    final String onDelete = p.get("OnDelete");
    final String onUpdate = p.get("OnUpdate");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setRefSchemaName(refSchemaName != null ? PropertyConverter.importString(refSchemaName) : null);
    setRefTableName(refTableName != null ? PropertyConverter.importString(refTableName) : null);
    setRefKeyName(refKeyName != null ? PropertyConverter.importString(refKeyName) : null);
    setRefColNames(refColNames != null ? PropertyConverter.importListOfString(refColNames) : Collections.emptyList());
    setOnDelete(onDelete != null ? PropertyConverter.importCascadeRule(onDelete) : CascadeRule.no_action);
    setOnUpdate(onUpdate != null ? PropertyConverter.importCascadeRule(onUpdate) : CascadeRule.no_action);
  }
}
