/*
 * Defines the editable form of a DB2 condition that belongs to a module. Its schema is reached
 * through that module, and importProperties rebuilds its id, naming flags, comment, published flag
 * and SQL state from a string-keyed map. Keys missing from the map reset their properties to fixed
 * defaults rather than keeping earlier values. A null result or a null map ends in an exception
 * from reportNullViolation.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModCondition extends Db2Condition, Db2ModModuleElement {
  @Override
  default @NotNull Db2ModModule getModule() {
    // The module is the parent itself; a null parent is reported through index 0.
    @NotNull Db2ModModule _result_ = getParent();
    if (_result_ == null) {
      reportNullViolation(0);
    }

    return _result_;
  }

  @Override
  @NotNull Db2ModModule getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModCondition> getParentFamily();

  @Override
  default @NotNull Db2ModSchema getSchema() {
    // The schema is derived from the module, so it changes whenever the condition's owning module
    // does.
    @NotNull Db2ModSchema _result_ = getModule().getSchema();
    if (_result_ == null) {
      reportNullViolation(1);
    }

    return _result_;
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Conditions own no child families, so the immutable shared empty list is returned.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result_ = Collections.emptyList();
    if (_result_ == null) {
      reportNullViolation(2);
    }

    return _result_;
  }

  @Override
  void setComment(@Nullable String _newComment);

  @Override
  void setPublished(boolean _newPublished);

  void setSqlState(@Nullable String _newSqlState);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A null map fails with IllegalArgumentException before any key is read or any setter runs.
    if (_properties == null) {
      reportNullViolation(3);
    }

    String _objectId = _properties.get("ObjectId");
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _published = _properties.get("Published");
    String _sqlState = _properties.get("SqlState");

    // A missing ObjectId becomes Long.MIN_VALUE rather than 0, so an absent id stays distinct from
    // a parsed zero.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // Published falls back to false and SqlState to null when their keys are absent. For example,
    // a map with only Name set leaves the condition unpublished and without a SQL state.
    setPublished(_published != null ? PropertyConverter.importBoolean(_published) : false);
    setSqlState(_sqlState != null ? PropertyConverter.importString(_sqlState) : null);
  }

  private static void reportNullViolation(int _index) {
    // Only index 3 describes a null argument; indexes 0 to 2 describe methods that returned null.
    String _msg = _index != 3 ? "@NotNull method %s.%s must not return null" : "Argument for @NotNull parameter '%s' of %s.%s must not be null";
    Object[] _args;
    switch(_index) {
      case 3:
        _args = new Object[] {"_properties", "com/intellij/database/dialects/db2/model/Db2ModCondition", "importProperties"};
        break;
      case 2:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModCondition", "getFamilies"};
        break;
      case 1:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModCondition", "getSchema"};
        break;
      default:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModCondition", "getModule"};
    }
    String _exceptionMsg = String.format(_msg, _args);
    // The exception type follows the same split: IllegalStateException for results and
    // IllegalArgumentException for the map.
    throw _index != 3 ? new IllegalStateException(_exceptionMsg) : new IllegalArgumentException(_exceptionMsg);
  }
}
