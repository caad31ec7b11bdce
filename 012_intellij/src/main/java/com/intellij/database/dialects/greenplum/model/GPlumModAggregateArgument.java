package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModAggregateArgument;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable GPlumAggregateArgument.
 */
public interface GPlumModAggregateArgument extends GPlumAggregateArgument, PgGPlumBaseModAggregateArgument {
  @Override
  @NotNull GPlumModAggregate getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends GPlumModAggregateArgument> getParentFamily();

  @Override
  default @NotNull GPlumModSchema getSchema() {
    return getParent().getSchema();
  }

  @Override
  default @NotNull GPlumModDatabase getDatabase() {
    return getParent().getDatabase();
  }

  @Override
  default @NotNull GPlumModAggregate getAggregate() {
    return getParent();
  }

  @Override
  default @NotNull GPlumModAggregate getMajorObject() {
    return getAggregate();
  }

  void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection);

  void setComment(@Nullable String comment);

  void setDataType(@NotNull DataType dataType);

  void setPosition(short position);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _argumentDirection = properties.get("ArgumentDirection");
    String _comment = properties.get("Comment");
    String _dataType = properties.get("DataType");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _position = properties.get("Position");
    setArgumentDirection(_argumentDirection != null ? PropertyConverter.importDasArgumentDirection(_argumentDirection) : DasArgument.Direction.IN);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setPosition(_position != null ? PropertyConverter.importShort(_position) : (short)0);
  }
}
