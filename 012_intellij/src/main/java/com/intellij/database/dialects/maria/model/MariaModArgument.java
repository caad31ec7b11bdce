/*
 * Describes a modifiable argument of a MariaDB routine in the database model, reached from its
 * routine and, through it, from the schema. getRoutine returns the parent, and getSchema asks that
 * routine for its schema. importProperties fills every writable property from a string map in one
 * pass, parsing each present value with PropertyConverter and using a fixed default for each
 * absent one.
 */
package com.intellij.database.dialects.maria.model;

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

public interface MariaModArgument extends MariaArgument, MysqlBaseModArgument {
  @NotNull
  @Override default MariaModRoutine getRoutine() {
    return getParent();
  }

  @NotNull
  @Override MariaModRoutine getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends MariaModArgument> getParentFamily();

  @NotNull
  @Override default MariaModSchema getSchema() {
    return getRoutine().getSchema();
  }

  @NotNull
  @Override default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.<ModFamily<? extends BasicModElement>>emptyList();
  }


  @Override
  void setPosition(short value);

  @Override
  void setComment(@Nullable String value);

  @Override
  void setArgumentDirection(@NotNull DasArgument.Direction value);

  @Override
  void setDataType(@NotNull DataType value);

  @Override
  void setDefaultExpression(@Nullable String value);


  /**
   * Every setter runs whether or not its key is present, so a key missing from the map resets its
   * property instead of keeping the old value; an empty map gives position 0, NO_NAME, direction
   * IN, NO_DATA_TYPE, false name flags and null comment and default expression.
   */
  @Override default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String argumentDirection = _properties.get("ArgumentDirection");
    String dataType = _properties.get("DataType");
    String defaultExpression = _properties.get("DefaultExpression");

    // A key mapped to null is handled like an absent key, since get returns null in both cases.
    setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setArgumentDirection(argumentDirection != null ? PropertyConverter.importDasArgumentDirection(argumentDirection) : DasArgument.Direction.IN);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
  }
}
