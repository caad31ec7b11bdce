/*
 * Defines the editable form of a DB2 user-defined type whose parent is a schema. It exposes two
 * child families, attributes and methods, and importProperties restores the type's id, naming
 * flags, comment, sub-kind, instantiability, finality, function-access flag, source type and array
 * settings from a string-keyed map. Every property read here is written on each import: present
 * values go through PropertyConverter, and absent ones get a fixed default. A null result or a
 * null map raises an exception from reportNullViolation.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.Db2DataTypeSubKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModDefType extends Db2DefType, Db2ModLikeDefType {
  @Override
  default @NotNull Db2ModSchema getSchema() {
    // Unlike child objects, the type sits directly under the schema, so getSchema just narrows
    // getParent; a null parent is reported as index 0.
    @NotNull Db2ModSchema _result_ = getParent();
    if (_result_ == null) {
      reportNullViolation(0);
    }

    return _result_;
  }

  @Override
  @NotNull Db2ModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModDefType> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends Db2ModDefTypeAttribute> getAttributes();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModMethod> getMethods();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Attributes are listed before methods, and that is the order in which anything walking
    // getFamilies visits them. Arrays.asList yields a fixed-size list, so callers cannot add or
    // remove families through it.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result_ = Arrays.asList(getAttributes(), getMethods());
    if (_result_ == null) {
      reportNullViolation(1);
    }

    return _result_;
  }

  @Override
  void setComment(@Nullable String _newComment);

  @Override
  void setSubKind(@Nullable Db2DataTypeSubKind _newSubKind);

  @Override
  void setInstantiable(boolean _newInstantiable);

  @Override
  void setFinal(boolean _newFinal);

  @Override
  void setWithFunctionAccess(boolean _newWithFunctionAccess);

  @Override
  void setSourceType(@NotNull DataType _newSourceType);

  @Override
  void setArrayLength(int _newArrayLength);

  @Override
  void setArrayIndexType(@NotNull DataType _newArrayIndexType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    if (_properties == null) {
      // A null map takes index 2, the argument case in this interface, and throws before any
      // setter runs.
      reportNullViolation(2);
    }

    String _objectId = _properties.get("ObjectId");
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _subKind = _properties.get("SubKind");
    String _instantiable = _properties.get("Instantiable");
    String _final = _properties.get("Final");
    String _withFunctionAccess = _properties.get("WithFunctionAccess");
    String _sourceType = _properties.get("SourceType");
    String _arrayLength = _properties.get("ArrayLength");
    String _arrayIndexType = _properties.get("ArrayIndexType");

    // A missing id becomes Long.MIN_VALUE, which differs from a parsed zero.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // SubKind is the only enum-valued property here; when it is absent it is set to null rather
    // than to a constant.
    setSubKind(_subKind != null ? PropertyConverter.importDb2DataTypeSubKind(_subKind) : null);
    setInstantiable(_instantiable != null ? PropertyConverter.importBoolean(_instantiable) : false);
    setFinal(_final != null ? PropertyConverter.importBoolean(_final) : false);
    setWithFunctionAccess(_withFunctionAccess != null ? PropertyConverter.importBoolean(_withFunctionAccess) : false);
    // Both type-valued properties fall back to ModelConsts.NO_DATA_TYPE instead of null, which
    // suits the @NotNull parameters of their setters.
    setSourceType(_sourceType != null ? PropertyConverter.importDataType(_sourceType) : ModelConsts.NO_DATA_TYPE);
    // ArrayLength defaults to 0. For example, a map with SourceType and Final but no array keys
    // gives length 0 and NO_DATA_TYPE as the index type, with Instantiable and WithFunctionAccess
    // reset to false.
    setArrayLength(_arrayLength != null ? PropertyConverter.importInt(_arrayLength) : 0);
    setArrayIndexType(_arrayIndexType != null ? PropertyConverter.importDataType(_arrayIndexType) : ModelConsts.NO_DATA_TYPE);
  }

  private static void reportNullViolation(int _index) {
    // This interface uses only three indexes: 0 for getSchema, 1 for getFamilies and 2 for the
    // importProperties argument.
    String _msg = _index != 2 ? "@NotNull method %s.%s must not return null" : "Argument for @NotNull parameter '%s' of %s.%s must not be null";
    Object[] _args;
    switch(_index) {
      case 2:
        _args = new Object[] {"_properties", "com/intellij/database/dialects/db2/model/Db2ModDefType", "importProperties"};
        break;
      case 1:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModDefType", "getFamilies"};
        break;
      default:
        _args = new Object[] {"com/intellij/database/dialects/db2/model/Db2ModDefType", "getSchema"};
    }
    String _exceptionMsg = String.format(_msg, _args);
    // Index 2 throws IllegalArgumentException and the other indexes throw IllegalStateException;
    // no path returns.
    throw _index != 2 ? new IllegalStateException(_exceptionMsg) : new IllegalArgumentException(_exceptionMsg);
  }
}
