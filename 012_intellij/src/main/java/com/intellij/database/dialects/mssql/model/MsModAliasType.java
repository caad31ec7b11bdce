package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable MsAliasType.
 */
public interface MsModAliasType extends MsAliasType, MsModCustomType, BasicModNamedElement, BasicModIdentifiedElement, BasicModMajorObject {
  @Override
  @NotNull MsModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModAliasType> getParentFamily();

  void setComment(@Nullable String comment);

  void setDataType(@NotNull DataType dataType);

  void setNotNull(boolean notNull);

  void setObjectId(long objectId);

  void setTypeId(int typeId);


  /**
   * Sets every property, and uses a default for each key the map lacks. An import therefore
   * replaces the earlier state rather than merging into it. ObjectId falls back to Long.MIN_VALUE,
   * TypeId to 0 and DataType to NO_DATA_TYPE.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _dataType = properties.get("DataType");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _notNull = properties.get("NotNull");
    String _objectId = properties.get("ObjectId");
    String _typeId = properties.get("TypeId");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNotNull(_notNull != null ? PropertyConverter.importBoolean(_notNull) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setTypeId(_typeId != null ? PropertyConverter.importInt(_typeId) : 0);
  }
}
