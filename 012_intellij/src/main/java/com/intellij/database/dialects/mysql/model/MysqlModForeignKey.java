/*
 * Mutable MySQL foreign key model owned by a table, with its schema found through that table and
 * no child families. Column lists can be set either as a List or as varargs, and the varargs forms
 * wrap the array and delegate to the list setters. importProperties rebuilds the whole key from a
 * string map: name and name flags, deferral flags, local and referenced column names, the
 * referenced schema, table and key names, and the update and delete cascade rules. Each of these
 * falls back to a default when its key is missing.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModForeignKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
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

public interface MysqlModForeignKey extends MysqlForeignKey, MysqlBaseModForeignKey {
  @Override
  @NotNull
  default MysqlModTable getTable() {
    // The table is the key's direct parent.
    return getParent();
  }

  @Override
  @NotNull
  MysqlModTable getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends MysqlModForeignKey> getParentFamily();

  @Override
  @NotNull
  default MysqlModSchema getSchema() {
    // The schema comes from the owning table, not from a field on the key.
    return getTable().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Foreign keys own no children, hence the empty family list.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
    // Arrays.asList gives a fixed-size view backed by the varargs array. Calling with no names
    // yields an empty list, matching the import default.
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setDeferrable(boolean deferrable);

  @Override
  void setInitiallyDeferred(boolean initiallyDeferred);

  @Override
  void setRefSchemaName(@Nullable String refSchemaName);

  @Override
  void setRefTableName(@Nullable String refTableName);

  @Override
  void setRefKeyName(@Nullable String refKeyName);

  @Override
  void setRefColNames(@NotNull List<String> refColNames);

  @Override
  default void setRefColNames(String... refColNames) {
    // Same wrapping for the referenced columns. The local and referenced lists are set
    // independently and are not checked against each other here, for example for equal length.
    setRefColNames(Arrays.asList(refColNames));
  }

  @Override
  void setOnUpdate(@NotNull CascadeRule onUpdate);

  @Override
  void setOnDelete(@NotNull CascadeRule onDelete);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every key is looked up before any setter runs. A missing key reads as null and selects the
    // default on the right of its conditional.
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String deferrable = _properties.get("Deferrable");
    String initiallyDeferred = _properties.get("InitiallyDeferred");
    String refSchemaName = _properties.get("RefSchemaName");
    String refTableName = _properties.get("RefTableName");
    String refKeyName = _properties.get("RefKeyName");
    String refColNames = _properties.get("RefColNames");
    String onUpdate = _properties.get("OnUpdate");
    String onDelete = _properties.get("OnDelete");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Missing column lists become Collections.emptyList() rather than null, because the list
    // setters are declared @NotNull.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    // Both deferral flags are primitive booleans, so a missing key sets false.
    setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
    setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
    // The referenced schema, table and key names are nullable and stay null when their keys are
    // absent.
    setRefSchemaName(refSchemaName != null ? PropertyConverter.importString(refSchemaName) : null);
    setRefTableName(refTableName != null ? PropertyConverter.importString(refTableName) : null);
    setRefKeyName(refKeyName != null ? PropertyConverter.importString(refKeyName) : null);
    setRefColNames(refColNames != null ? PropertyConverter.importListOfString(refColNames) : Collections.emptyList());
    // Both cascade rules default to no_action when absent. For example, a map with only "OnDelete"
    // set yields OnUpdate no_action and OnDelete as converted from its string.
    setOnUpdate(onUpdate != null ? PropertyConverter.importCascadeRule(onUpdate) : CascadeRule.no_action);
    setOnDelete(onDelete != null ? PropertyConverter.importCascadeRule(onDelete) : CascadeRule.no_action);
  }
}
