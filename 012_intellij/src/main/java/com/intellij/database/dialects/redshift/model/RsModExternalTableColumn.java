package com.intellij.database.dialects.redshift.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable RsExternalTableColumn.
 */
public interface RsModExternalTableColumn extends RsExternalTableColumn, BasicModTableColumn, BasicModNamedElement {
  @Override
  @NotNull RsModExternalTable getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends RsModExternalTableColumn> getParentFamily();

  @Override
  default @NotNull RsModDatabase getDatabase() {
    return getParent().getDatabase();
  }

  void setComment(@Nullable String comment);

  void setDataType(@NotNull DataType dataType);

  void setPartitionKeyOrder(int partitionKeyOrder);

  void setPosition(short position);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _dataType = properties.get("DataType");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _partitionKeyOrder = properties.get("PartitionKeyOrder");
    String _position = properties.get("Position");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setPartitionKeyOrder(_partitionKeyOrder != null ? PropertyConverter.importInt(_partitionKeyOrder) : 0);
    setPosition(_position != null ? PropertyConverter.importShort(_position) : (short) 0);
  }
}
