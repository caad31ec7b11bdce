/*
 * Defines the editable form of one attribute of a DB2 user-defined type. Its parent is the owning
 * like-def-type, and it keeps a position, naming flags, a comment and a data type.
 * importProperties rebuilds these from a string-keyed map, writing a default for every key that is
 * absent. A null result or a null map triggers an exception from reportNullViolation.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTypedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModDefTypeAttribute extends Db2DefTypeAttribute, BasicModTypedElement, BasicModArrangedElement, BasicModNamedElement {
  @Override
  default @NotNull Db2ModLikeDefType getLikeDefType() {
    // The owning type is the parent element itself; a null parent is reported as index 0.
    @NotNull Db2ModLikeDefType _result_ = getParent();
    if (_result_ == null) {
      reportNullViolation(0);
    }

    return _result_;
  }

  @Override
  @NotNull Db2ModLikeDefType getParent();

  /**
   * The parent family is a positioning one, so an attribute's position orders it among its
   * siblings in the owning type.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends Db2ModDefTypeAttribute> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Attributes own no child families, so the immutable shared empty list is returned.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result_ = Collections.emptyList();
    if (_result_ == null) {
      reportNullViolation(1);
    }

    return _result_;
  }

  @Override
  void setPosition(short _newPosition);

  @Override
  void setComment(@Nullable String _newComment);

  @Override
  void setDataType(@NotNull DataType _newDataType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    if (_properties == null) {
      // With no map there is nothing to import, so this throws IllegalArgumentException before any
      // setter runs.
      reportNullViolation(2);
    }

    String _position = _properties.get("Position");
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _dataType = _properties.get("DataType");

    // A missing Position becomes 0. Two imported attributes without this key therefore both end up
    // at position 0.
    setPosition(_position != null ? PropertyConverter.importShort(_position) : (short) 0);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // A missing DataType becomes ModelConsts.NO_DATA_TYPE rather than null, which keeps the
    // @NotNull setter's contract.
    setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
  }

  private static void reportNullViolation(int _index) {
    // Only index 2 is the argument case here; indexes 0 and 1 report methods that returned null.
    String _msg = _index != 2 ? "@NotNull method %s.%s must not return null" : "Argument for @NotNull parameter '%s' of %s.%s must not be null";
    Object[] _args;
    switch(_index) {
      case 2:
        _args = new Object[] {"_properties", "com/intellij/database/dialects/db2/model/Db2ModDefTypeAttribute", "importProperties"};
        break;
      case 1:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModDefTypeAttribute", "getFamilies"};
        break;
      default:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModDefTypeAttribute", "getLikeDefType"};
    }
    String _exceptionMsg = String.format(_msg, _args);
    // IllegalStateException covers results and IllegalArgumentException covers the map, so the
    // method always throws.
    throw _index != 2 ? new IllegalStateException(_exceptionMsg) : new IllegalArgumentException(_exceptionMsg);
  }
}
