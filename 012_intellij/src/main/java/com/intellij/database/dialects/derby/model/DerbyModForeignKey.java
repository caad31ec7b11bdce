/*
 * Defines the editable model of a Derby foreign key: a constraint owned by a table that names its
 * own columns, the referenced schema, table, key and columns, and delete and update rules. The
 * getters derive the table and schema from the parent, and both column lists accept varargs.
 * importProperties rebuilds all twelve properties from a string map, so a missing key resets its
 * property to a default instead of keeping the old value.
 */
package com.intellij.database.dialects.derby.model;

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

public interface DerbyModForeignKey extends DerbyForeignKey, DerbyModConstraint, BasicModForeignKey {

  @NotNull
  @Override
  DerbyModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModForeignKey> getParentFamily();

  /**
   * The owning table is the parent; getSchema below climbs one more level from that table.
   */
  @NotNull
  @Override
  default DerbyModTable getTable() {
    return getParent();
  }

  @NotNull
  @Override
  default DerbyModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  void setComment(@Nullable String comment);

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * Varargs form of the column setter; Arrays.asList wraps the array without copying it.
   */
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
   * Applies the same wrapping to the referenced columns, so setRefColNames("a", "b") passes a
   * two-element list to the list setter.
   */
  default void setRefColNames(String... refColNames) {
    setRefColNames(Arrays.asList(refColNames));
  }

  @Override
  void setOnDelete(@NotNull CascadeRule onDelete);

  @Override
  void setOnUpdate(@NotNull CascadeRule onUpdate);

  /**
   * Each value found in the map goes through the PropertyConverter method that matches its type.
   * The three referenced names are nullable and stay null when absent, while both column lists
   * default to empty.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _colNames = _properties.get("ColNames");
    String _refSchemaName = _properties.get("RefSchemaName");
    String _refTableName = _properties.get("RefTableName");
    String _refKeyName = _properties.get("RefKeyName");
    String _refColNames = _properties.get("RefColNames");
    String _onDelete = _properties.get("OnDelete");
    String _onUpdate = _properties.get("OnUpdate");
    setName((_name != null) ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate((_nameSurrogate != null) ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted((_nameScripted != null) ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted((_nameQuoted != null) ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment((_comment != null) ? PropertyConverter.importString(_comment) : null);
    setColNames((_colNames != null) ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    // The three reference names default to null, so a map without RefSchemaName leaves the target
    // schema unset.
    setRefSchemaName((_refSchemaName != null) ? PropertyConverter.importString(_refSchemaName) : null);
    setRefTableName((_refTableName != null) ? PropertyConverter.importString(_refTableName) : null);
    setRefKeyName((_refKeyName != null) ? PropertyConverter.importString(_refKeyName) : null);
    setRefColNames((_refColNames != null) ? PropertyConverter.importListOfString(_refColNames) : Collections.emptyList());
    // A missing OnDelete or OnUpdate becomes CascadeRule.no_action, so neither rule is null after
    // import.
    setOnDelete((_onDelete != null) ? PropertyConverter.importCascadeRule(_onDelete) : CascadeRule.no_action);
    setOnUpdate((_onUpdate != null) ? PropertyConverter.importCascadeRule(_onUpdate) : CascadeRule.no_action);
  }
}
