/*
 * Defines the editable form of a DB2 foreign key. It belongs to a table, reaches its schema
 * through that table, and holds its own columns together with the referenced schema, table, key
 * and columns, plus delete and update rules. importProperties rebuilds all of these from a
 * string-keyed map: present values go through PropertyConverter, and absent ones reset to fixed
 * defaults, so one import overwrites every property it reads. A null result or a null map raises
 * an exception from reportNullViolation.
 */
package com.intellij.database.dialects.db2.model;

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

public interface Db2ModForeignKey extends Db2ForeignKey, Db2ModConstraint, BasicModForeignKey {
  @Override
  default @NotNull Db2ModTable getTable() {
    // The table is the parent itself, so getTable and getParent agree; a null parent is reported
    // as index 0.
    @NotNull Db2ModTable _result_ = getParent();
    if (_result_ == null) {
      reportNullViolation(0);
    }

    return _result_;
  }

  @Override
  @NotNull Db2ModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends Db2ModForeignKey> getParentFamily();

  @Override
  default @NotNull Db2ModSchema getSchema() {
    // The schema is derived from the owning table, so it follows the table when the key moves.
    @NotNull Db2ModSchema _result_ = getTable().getSchema();
    if (_result_ == null) {
      reportNullViolation(1);
    }

    return _result_;
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A foreign key owns no child families, so the immutable shared empty list is returned.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result_ = Collections.emptyList();
    if (_result_ == null) {
      reportNullViolation(2);
    }

    return _result_;
  }

  @Override
  void setComment(@Nullable String _newComment);

  @Override
  void setColNames(@NotNull List<String> _newColNames);

  @Override
  default void setColNames(@NotNull String @NotNull ... _newColNames) {
    // The varargs array is wrapped by Arrays.asList as a fixed-size list backed by that array and
    // passed to the List setter.
    setColNames(Arrays.asList(_newColNames));
  }

  @Override
  void setRefSchemaName(@Nullable String _newRefSchemaName);

  @Override
  void setRefTableName(@Nullable String _newRefTableName);

  @Override
  void setRefKeyName(@Nullable String _newRefKeyName);

  @Override
  void setRefColNames(@NotNull List<String> _newRefColNames);

  /**
   * This works the same way as the column-name varargs form, but for the referenced columns.
   */
  default void setRefColNames(@NotNull String @NotNull ... _newRefColNames) {
    setRefColNames(Arrays.asList(_newRefColNames));
  }

  @Override
  void setOnDelete(@NotNull CascadeRule _newOnDelete);

  @Override
  void setOnUpdate(@NotNull CascadeRule _newOnUpdate);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A null map throws IllegalArgumentException through index 3 before any key is read.
    if (_properties == null) {
      reportNullViolation(3);
    }

    // Twelve keys are read up front, and every setter below runs whether or not its key exists.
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

    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // Local and referenced column lists both default to an empty list, never null, which matches
    // their @NotNull setters.
    setColNames(_colNames != null ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    // Missing referenced schema, table and key names become null, leaving those references unset.
    setRefSchemaName(_refSchemaName != null ? PropertyConverter.importString(_refSchemaName) : null);
    setRefTableName(_refTableName != null ? PropertyConverter.importString(_refTableName) : null);
    setRefKeyName(_refKeyName != null ? PropertyConverter.importString(_refKeyName) : null);
    setRefColNames(_refColNames != null ? PropertyConverter.importListOfString(_refColNames) : Collections.emptyList());
    // Missing rules become CascadeRule.no_action. For example, a map with OnDelete set and no
    // OnUpdate gives the imported delete rule and no_action for update.
    setOnDelete(_onDelete != null ? PropertyConverter.importCascadeRule(_onDelete) : CascadeRule.no_action);
    setOnUpdate(_onUpdate != null ? PropertyConverter.importCascadeRule(_onUpdate) : CascadeRule.no_action);
  }

  private static void reportNullViolation(int _index) {
    // Index 3 marks the only argument case; indexes 0 to 2 name methods that returned null.
    String _msg = _index != 3 ? "@NotNull method %s.%s must not return null" : "Argument for @NotNull parameter '%s' of %s.%s must not be null";
    Object[] _args;
    switch(_index) {
      case 3:
        _args = new Object[] {"_properties", "com/intellij/database/dialects/db2/model/Db2ModForeignKey", "importProperties"};
        break;
      case 2:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModForeignKey", "getFamilies"};
        break;
      case 1:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModForeignKey", "getSchema"};
        break;
      default:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModForeignKey", "getTable"};
    }
    String _exceptionMsg = String.format(_msg, _args);
    // Results throw IllegalStateException and the map throws IllegalArgumentException; no path
    // returns.
    throw _index != 3 ? new IllegalStateException(_exceptionMsg) : new IllegalArgumentException(_exceptionMsg);
  }
}
