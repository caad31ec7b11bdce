/*
 * Defines the mutable model of a PostgreSQL aggregate argument. The aggregate and schema are found
 * by walking up through the parent, and the argument owns no child families. importProperties
 * rebuilds the argument's state from a string map: it reads every key first, then converts each
 * one through PropertyConverter and passes it to its setter in a fixed order. A missing key still
 * calls the setter with a default, so any earlier value is overwritten.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModAggregateArgument;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModAggregateArgument extends PgAggregateArgument, PgGPlumBaseModAggregateArgument {
  @Override
  default @NotNull PgModAggregate getAggregate() {
    return getParent();
  }

  @Override
  @NotNull PgModAggregate getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends PgModAggregateArgument> getParentFamily();

  @Override
  default @NotNull PgModSchema getSchema() {
    return getAggregate().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String argumentDirection = _properties.get("ArgumentDirection");
    String dataType = _properties.get("DataType");
    // The literal 0 is a constant that fits in a short, so the conditional has type short and
    // needs no cast.
    setPosition((position != null ? PropertyConverter.importShort(position) : 0));
    setName((name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME));
    setNameSurrogate((nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false));
    setNameScripted((nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false));
    setNameQuoted((nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false));
    setComment((comment != null ? PropertyConverter.importString(comment) : null));
    setArgumentDirection((argumentDirection != null ? PropertyConverter.importDasArgumentDirection(argumentDirection) : DasArgument.Direction.IN));
    setDataType((dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE));
  }
}
