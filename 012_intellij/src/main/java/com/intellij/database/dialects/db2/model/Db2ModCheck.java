/*
 * Defines the editable form of a DB2 check constraint. The owning table is its parent, and its
 * schema is reached through that table rather than stored. importProperties rebuilds the state
 * from a string-keyed map. It converts the keys that are present through PropertyConverter and
 * resets absent ones to fixed defaults, so a partial map still overwrites every property it
 * covers. A null result or a null map ends in an exception thrown by reportNullViolation.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModCheck extends Db2Check, Db2ModConstraint, BasicModCheck {
  @Override
  default @NotNull Db2ModTable getTable() {
    // The table is simply the parent, so getTable and getParent yield the same object; a null
    // parent goes to index 0.
    @NotNull Db2ModTable _result_ = getParent();
    if (_result_ == null) {
      reportNullViolation(0);
    }

    return _result_;
  }

  @Override
  @NotNull Db2ModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends Db2ModCheck> getParentFamily();

  @Override
  default @NotNull Db2ModSchema getSchema() {
    // The schema follows whichever table currently owns the check, so moving the check to another
    // table changes its schema too.
    @NotNull Db2ModSchema _result_ = getTable().getSchema();
    if (_result_ == null) {
      reportNullViolation(1);
    }

    return _result_;
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A check owns no child families, so it hands out the immutable shared empty list.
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
    // Arrays.asList wraps the caller's array as a fixed-size list backed by that array, then
    // defers to the List setter.
    setColNames(Arrays.asList(_newColNames));
  }

  @Override
  void setPredicate(@Nullable String _newPredicate);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    if (_properties == null) {
      reportNullViolation(3);
    }

    // All values are fetched before any setter runs, and every setter below runs even when its key
    // is missing.
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _colNames = _properties.get("ColNames");
    String _predicate = _properties.get("Predicate");

    // Absent keys give defaults instead of keeping old values: NO_NAME, false flags, null comment
    // and predicate, and an empty column list. A map holding only Name therefore clears the
    // comment, predicate and columns.
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setColNames(_colNames != null ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    setPredicate(_predicate != null ? PropertyConverter.importString(_predicate) : null);
  }

  private static void reportNullViolation(int _index) {
    // Index 3 is the only argument case; every other index reports a method that returned null.
    String _msg = _index != 3 ? "@NotNull method %s.%s must not return null" : "Argument for @NotNull parameter '%s' of %s.%s must not be null";
    Object[] _args;
    switch(_index) {
      case 3:
        _args = new Object[] {"_properties", "com/intellij/database/dialects/db2/model/Db2ModCheck", "importProperties"};
        break;
      case 2:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModCheck", "getFamilies"};
        break;
      case 1:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModCheck", "getSchema"};
        break;
      default:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModCheck", "getTable"};
    }
    String _exceptionMsg = String.format(_msg, _args);
    // Return-value cases throw IllegalStateException and the null-argument case throws
    // IllegalArgumentException, so this method never returns normally.
    throw _index != 3 ? new IllegalStateException(_exceptionMsg) : new IllegalArgumentException(_exceptionMsg);
  }
}
