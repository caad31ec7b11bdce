package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModViewColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable RsViewColumn.
 */
public interface RsModViewColumn extends RsViewColumn, PgBaseModViewColumn {
  @Override
  @NotNull RsModView getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends RsModViewColumn> getParentFamily();

  @Override
  default @NotNull RsModSchema getSchema() {
    return getParent().getSchema();
  }

  @Override
  default @NotNull RsModDatabase getDatabase() {
    return (RsModDatabase)getParent().getDatabase();
  }

  @Override
  default @NotNull RsModView getView() {
    return getParent();
  }

  @Override
  default @NotNull RsModView getMajorObject() {
    return getView();
  }

  void setComment(@Nullable String comment);

  void setDataType(@NotNull DataType dataType);

  void setNotNull(boolean notNull);

  void setPosition(short position);

  void setStateNumber(long stateNumber);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _dataType = properties.get("DataType");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _notNull = properties.get("NotNull");
    String _position = properties.get("Position");
    String _stateNumber = properties.get("StateNumber");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNotNull(_notNull != null ? PropertyConverter.importBoolean(_notNull) : false);
    setPosition(_position != null ? PropertyConverter.importShort(_position) : (short) 0);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
  }
}
