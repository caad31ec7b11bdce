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

/**
 * Modifiable Db2ModuleDefType.
 */
public interface Db2ModModuleDefType extends Db2ModuleDefType, Db2ModModuleElement, Db2ModLikeDefType {
  @Override
  @NotNull Db2ModModule getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModModuleDefType> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends Db2ModDefTypeAttribute> getAttributes();

  /**
   * Attributes are the only child family of a module def type.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getAttributes());
  }

  void setArrayIndexType(@NotNull DataType arrayIndexType);

  void setArrayLength(int arrayLength);

  void setComment(@Nullable String comment);

  /**
   * The parameter is named _final because final is a Java keyword.
   */
  void setFinal(boolean _final);

  void setInstantiable(boolean instantiable);

  void setObjectId(long objectId);

  void setPublished(boolean published);

  void setSourceType(@NotNull DataType sourceType);

  void setSubKind(@Nullable Db2DataTypeSubKind subKind);

  void setWithFunctionAccess(boolean withFunctionAccess);


  /**
   * Sets every property from the map, and an absent key resets its property to a default. Booleans
   * fall back to false and numbers to 0. Sub-kind and comment fall back to null.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _arrayIndexType = properties.get("ArrayIndexType");
    String _arrayLength = properties.get("ArrayLength");
    String _comment = properties.get("Comment");
    String _final = properties.get("Final");
    String _instantiable = properties.get("Instantiable");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _published = properties.get("Published");
    String _sourceType = properties.get("SourceType");
    String _subKind = properties.get("SubKind");
    String _withFunctionAccess = properties.get("WithFunctionAccess");
    // A missing array index type or source type becomes ModelConsts.NO_DATA_TYPE rather than null,
    // because both setters reject null.
    setArrayIndexType(_arrayIndexType != null ? PropertyConverter.importDataType(_arrayIndexType) : ModelConsts.NO_DATA_TYPE);
    setArrayLength(_arrayLength != null ? PropertyConverter.importInt(_arrayLength) : 0);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setFinal(_final != null ? PropertyConverter.importBoolean(_final) : false);
    setInstantiable(_instantiable != null ? PropertyConverter.importBoolean(_instantiable) : false);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // A missing object id becomes Long.MIN_VALUE rather than 0.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setPublished(_published != null ? PropertyConverter.importBoolean(_published) : false);
    setSourceType(_sourceType != null ? PropertyConverter.importDataType(_sourceType) : ModelConsts.NO_DATA_TYPE);
    setSubKind(_subKind != null ? PropertyConverter.importDb2DataTypeSubKind(_subKind) : null);
    setWithFunctionAccess(_withFunctionAccess != null ? PropertyConverter.importBoolean(_withFunctionAccess) : false);
  }
}
