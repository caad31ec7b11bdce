/*
 * Mutable MySQL routine argument model. Each argument hangs under a routine, and its schema is
 * reached through that routine. It owns no child families. The setters re-declared here are the
 * write side that importProperties drives. That method reads a flat string map of serialized
 * properties, converts each value that is present through PropertyConverter, and uses a fixed
 * default for each key that is absent. Every listed property is therefore overwritten on each
 * import.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModArgument;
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

public interface MysqlModArgument extends MysqlArgument, MysqlBaseModArgument {
  @Override
  @NotNull
  default MysqlModRoutine getRoutine() {
    // The routine and the model parent are the same object, so this accessor just delegates to
    // getParent with the narrower MySQL type.
    return getParent();
  }

  @Override
  @NotNull
  MysqlModRoutine getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends MysqlModArgument> getParentFamily();

  @Override
  @NotNull
  default MysqlModSchema getSchema() {
    // The schema is resolved two levels up, argument to routine to schema, rather than being
    // stored on the argument.
    return getRoutine().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arguments have no child elements, so no families are exposed.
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
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All keys are read first and then applied. A key missing from the map reads as null and
    // selects the default on the right of each conditional.
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String argumentDirection = _properties.get("ArgumentDirection");
    String dataType = _properties.get("DataType");
    String defaultExpression = _properties.get("DefaultExpression");
    // A missing Position becomes 0. For example, a map without "Position" leads to
    // setPosition((short) 0).
    setPosition(position != null ? PropertyConverter.importShort(position) : (short) 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing direction means IN, and a missing data type falls back to the NO_DATA_TYPE
    // constant, because both setters take non-null values.
    setArgumentDirection(argumentDirection != null ? PropertyConverter.importDasArgumentDirection(argumentDirection) : DasArgument.Direction.IN);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
  }
}
