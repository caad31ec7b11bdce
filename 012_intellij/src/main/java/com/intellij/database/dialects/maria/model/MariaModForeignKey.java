/*
 * Describes a modifiable foreign key on a MariaDB table: the table is its parent and the schema is
 * reached through the table. Besides its own column list it carries the referenced schema, table,
 * key and column names plus the update and delete cascade rules. importProperties fills all
 * fourteen properties from a string map, parsing present values with PropertyConverter and using a
 * default for absent ones.
 */
package com.intellij.database.dialects.maria.model;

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

public interface MariaModForeignKey extends MariaForeignKey, MysqlBaseModForeignKey {
  @NotNull
  @Override default MariaModTable getTable() {
    return getParent();
  }

  @NotNull
  @Override MariaModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends MariaModForeignKey> getParentFamily();

  @NotNull
  @Override default MariaModSchema getSchema() {
    // Not stored here; each call resolves the schema through the parent table.
    return getTable().getSchema();
  }

  @NotNull
  @Override default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.<ModFamily<? extends BasicModElement>>emptyList();
  }


  @Override
  void setComment(@Nullable String value);

  @Override
  void setColNames(@NotNull List<String> value);
  /**
   * Arrays.asList gives a fixed-size list view over the passed array with no copy made here, then
   * the List setter receives it.
   */
  @Override
  default void setColNames(String... value) {
    setColNames(Arrays.asList(value));
  }

  @Override
  void setDeferrable(boolean value);

  @Override
  void setInitiallyDeferred(boolean value);

  /**
   * The referenced schema, table and key are held as nullable names, not as model element
   * references.
   */
  @Override
  void setRefSchemaName(@Nullable String value);

  @Override
  void setRefTableName(@Nullable String value);

  @Override
  void setRefKeyName(@Nullable String value);

  @Override
  void setRefColNames(@NotNull List<String> value);
  /**
   * Same wrapping as setColNames(String...), applied to the referenced columns; the two lists are
   * set separately, so nothing here keeps their lengths equal.
   */
  @Override
  default void setRefColNames(String... value) {
    setRefColNames(Arrays.asList(value));
  }

  @Override
  void setOnUpdate(@NotNull CascadeRule value);

  @Override
  void setOnDelete(@NotNull CascadeRule value);


  /**
   * All fourteen setters run on every import, so absent keys reset values: both column lists
   * become empty, the comment and three reference names become null, the booleans false and both
   * cascade rules no_action.
   */
  @Override default void importProperties(@NotNull Map<String, String> _properties) {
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
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.<String>emptyList());
    setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
    setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
    setRefSchemaName(refSchemaName != null ? PropertyConverter.importString(refSchemaName) : null);
    setRefTableName(refTableName != null ? PropertyConverter.importString(refTableName) : null);
    setRefKeyName(refKeyName != null ? PropertyConverter.importString(refKeyName) : null);
    setRefColNames(refColNames != null ? PropertyConverter.importListOfString(refColNames) : Collections.<String>emptyList());
    // For example, a map holding only OnDelete gives that parsed rule for deletes, while updates
    // fall back to CascadeRule.no_action.
    setOnUpdate(onUpdate != null ? PropertyConverter.importCascadeRule(onUpdate) : CascadeRule.no_action);
    setOnDelete(onDelete != null ? PropertyConverter.importCascadeRule(onDelete) : CascadeRule.no_action);
  }
}
