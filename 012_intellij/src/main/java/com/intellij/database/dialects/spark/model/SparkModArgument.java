/*
 * Mutable view of a Spark routine argument. It reaches its function through its parent and its
 * schema through that function, exposes no child families, and declares setters for position,
 * comment, direction and data type. importProperties fills every property from a string map and
 * uses defaults for missing keys.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkModArgument extends SparkArgument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {
  /**
   * getParent is declared to return SparkModFunction, so this only hands back the parent under the
   * function name.
   */
  @Override
  @NotNull
  default SparkModFunction getFunction() {
    return getParent();
  }

  @NotNull
  @Override
  SparkModFunction getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends SparkModArgument> getParentFamily();

  /**
   * The schema is looked up through the owning function, not stored on the argument itself.
   */
  @NotNull
  @Override
  default SparkModSchema getSchema() {
    //noinspection ConstantConditions
    return getFunction().getSchema();
  }

  /**
   * Arguments contain no other objects, which matches ARGUMENT_RS having no child meta objects.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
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

  /**
   * Every setter runs on each call, so a key missing from the map resets that property to its
   * default rather than keeping the current value. For example, a map holding only Name gives
   * position 0, the converted name, all three name flags false, comment null, direction IN and
   * ModelConsts.NO_DATA_TYPE.
   */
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
    setPosition(position != null ? PropertyConverter.importShort(position) : ((short)0));
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setArgumentDirection(argumentDirection != null ? PropertyConverter.importDasArgumentDirection(argumentDirection) : DasArgument.Direction.IN);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
