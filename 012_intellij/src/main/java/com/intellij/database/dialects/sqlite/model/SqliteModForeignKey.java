/*
 * Defines the editable form of a SQLite foreign key on a table. It holds the local column list,
 * the referenced schema, table, key and columns, the delete and update cascade rules and two
 * deferral flags. The table and schema are derived from the parent table. importProperties reads
 * fourteen string properties from a map, converts each one with PropertyConverter and applies them
 * through the setters declared here, substituting a default for every missing key.
 */
package com.intellij.database.dialects.sqlite.model;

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

public interface SqliteModForeignKey extends SqliteForeignKey, SqliteModConstraint, BasicModForeignKey {
  @NotNull
  @Override
  default SqliteModTable getTable() {
    // The parent is the owning table, so the key moves with its parent link.
    return getParent();
  }
  @NotNull
  @Override
  SqliteModTable getParent();
  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModForeignKey> getParentFamily();
  @NotNull
  @Override
  default SqliteModSchema getSchema() {
    // The schema is taken from the table rather than stored, so it stays consistent with the
    // parent.
    return getTable().getSchema();
  }
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String value);
  @Override
  void setColNames(@NotNull List<String> value);
  @SuppressWarnings("unchecked")
  @Override
  default void setColNames(String... value) {
    // Convenience form that wraps the local column names in a fixed-size list backed by the array.
    setColNames(Arrays.asList(value));
  }
  @Override
  void setRefSchemaName(@Nullable String value);
  @Override
  void setRefTableName(@Nullable String value);
  @Override
  void setRefKeyName(@Nullable String value);
  @Override
  void setRefColNames(@NotNull List<String> value);
  @SuppressWarnings("unchecked")
  default void setRefColNames(String... value) {
    // Same wrapping for the referenced columns. A call with no arguments sets an empty list.
    setRefColNames(Arrays.asList(value));
  }
  /**
   * Both cascade rules are not-null, so callers must always pass a rule. Import supplies
   * CascadeRule.no_action when the key is missing.
   */
  @Override
  void setOnDelete(@NotNull CascadeRule value);
  @Override
  void setOnUpdate(@NotNull CascadeRule value);
  @Override
  void setDeferrable(boolean value);
  @Override
  void setInitiallyDeferred(boolean value);

  @SuppressWarnings("RedundantCast")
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
    String onDelete = _properties.get("OnDelete");
    String onUpdate = _properties.get("OnUpdate");
    String deferrable = _properties.get("Deferrable");
    String initiallyDeferred = _properties.get("InitiallyDeferred");

    // Name and its flags are set first, then the reference data. A missing key resets its
    // property: a map without OnDelete sets the delete rule to no_action even if another rule was
    // set before.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : (String)null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    // The referenced schema, table and key names are nullable and default to null when absent,
    // while both column lists default to empty lists.
    setRefSchemaName(refSchemaName != null ? PropertyConverter.importString(refSchemaName) : (String)null);
    setRefTableName(refTableName != null ? PropertyConverter.importString(refTableName) : (String)null);
    setRefKeyName(refKeyName != null ? PropertyConverter.importString(refKeyName) : (String)null);
    setRefColNames(refColNames != null ? PropertyConverter.importListOfString(refColNames) : Collections.emptyList());
    setOnDelete(onDelete != null ? PropertyConverter.importCascadeRule(onDelete) : CascadeRule.no_action);
    setOnUpdate(onUpdate != null ? PropertyConverter.importCascadeRule(onUpdate) : CascadeRule.no_action);
    // Both deferral flags default to false when their keys are absent.
    setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
    setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
  }
}
